/*
 * Wraps a click listener so that a tap coming less than MIN_INTERVAL after the last accepted tap
 * is dropped.
 */
package com.baidu.newbridge

import android.os.SystemClock
import android.view.View

/**
 * 绑定防连点的点击事件：距上次生效的点击不足 500 毫秒的点击被忽略
 */
class ViewClickBinder {
    /**
     * Shared by every view bound through the same binder, so a tap on one view also blocks taps on
     * the others for 500 ms.
     */
    private var lastClickTime = 0L

    fun bindClick(view: View, listener: View.OnClickListener) {
        view.setOnClickListener {
            val now = SystemClock.elapsedRealtime()
            // 0 means no tap has been accepted yet. elapsedRealtime keeps counting when the wall
            // clock changes; a tap accepted at 1000 ms blocks further taps until 1500 ms.
            if (lastClickTime == 0L || now - lastClickTime >= MIN_INTERVAL) {
                lastClickTime = now
                listener.onClick(it)
            }
        }
    }

    companion object {
        private const val MIN_INTERVAL = 500L
    }
}
