/*
 * Callback with no arguments, invoked to signal that something changed.
 */
package com.baidu.newbridge

interface ChangeListener {
    fun onChange()
}
