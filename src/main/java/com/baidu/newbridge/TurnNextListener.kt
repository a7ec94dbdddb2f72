/*
 * Callback the home pager listens on to move between scripts or skip one.
 */
package com.baidu.newbridge

/**
 * Asks the home pager to move to the next (or previous) script; onSwitchFailed reports that the
 * current script can not be shown and should be skipped.
 */
interface TurnNextListener {
    fun onSwitch(isNext: Boolean)

    fun onSwitchFailed(message: String)
}
