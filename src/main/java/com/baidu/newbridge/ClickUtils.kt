/*
 * Debounces taps with one timestamp shared by every caller in the process. A tap on one button
 * within 500 ms of a tap on another is therefore dropped as well.
 */
package com.baidu.newbridge

import android.os.SystemClock

/**
 * Drops repeated taps.
 */
object ClickUtils {
    private const val INTERVAL = 500L
    private var lastClickTime = 0L

    /**
     * True when the previous tap was less than 500 ms ago; the tap is then to be ignored.
     */
    @JvmStatic
    fun isFastClick(): Boolean {
        // elapsedRealtime keeps counting through sleep and ignores wall-clock changes, so the
        // interval cannot jump when the clock is reset.
        val now = SystemClock.elapsedRealtime()
        if (now - lastClickTime < INTERVAL) {
            return true
        }
        // Only accepted taps move the timestamp. With taps every 400 ms, the tap at 0 is accepted,
        // 400 is dropped, and 800 is accepted because 800 − 0 ≥ 500.
        lastClickTime = now
        return false
    }
}
