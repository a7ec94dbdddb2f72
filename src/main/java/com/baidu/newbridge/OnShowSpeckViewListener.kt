/*
 * One boolean per change: true when shown, false when hidden.
 */
package com.baidu.newbridge

/**
 * Told when the hold-to-talk panel of the input bar is shown or hidden.
 */
interface OnShowSpeckViewListener {
    fun onShowSpeckView(show: Boolean)
}
