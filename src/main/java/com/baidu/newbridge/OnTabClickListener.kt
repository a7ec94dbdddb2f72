/*
 * A single method that takes the chosen tab's tag string.
 */
package com.baidu.newbridge

/**
 * A bottom tab (or an extra bottom item) was chosen; tag names it.
 */
interface OnTabClickListener {
    fun onTabClick(tag: String)
}
