/*
 * Gets the tag of the tab that was tapped a second time.
 */
package com.baidu.newbridge

/**
 * The bottom tab that is already selected was tapped again.
 */
interface OnTabDoubleClickListener {
    fun onTabDoubleClick(tag: String)
}
