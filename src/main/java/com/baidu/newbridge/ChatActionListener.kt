/*
 * A single callback with no arguments, so the listener learns nothing about which row was tapped.
 */
package com.baidu.newbridge

/**
 * Options button of a chat row (the share button of the pass card).
 */
interface ChatActionListener {
    fun onOptionsClick()
}
