/*
 * Puts one global-layout listener on each registered activity's decor view. Every layout
 * recomputes the covered height, and the listener's own fields remember the last height and shown
 * state, so repeated layouts are filtered out. Any height change goes to onKeyBoardHeightChange.
 * Only a flip between zero and nonzero also calls onKeyBoardStatusListener. The shared instance
 * keeps no state of its own, so it serves any number of activities.
 */
package com.baidu.newbridge

import android.app.Activity
import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

/**
 * Watches an activity's visible window frame and reports the soft keyboard: its height on every
 * change, and whether it opened or closed. The watch ends with the activity.
 */
class KeyboardListenerCompat private constructor() {

    fun register(activity: Activity, listener: KeyBoardListener) {
        val decorView = activity.window.decorView
        val layoutListener = object : ViewTreeObserver.OnGlobalLayoutListener {
            // Starts at -1, which no computed height can equal, so the first layout always
            // reports.
            private var lastHeight = -1
            private var lastShown = false

            override fun onGlobalLayout() {
                val height = keyboardHeight(decorView)
                if (height == lastHeight) {
                    return
                }
                lastHeight = height
                val shown = height > 0
                listener.onKeyBoardHeightChange(height, shown)
                // Status fires only on a flip: heights 300 then 320 give two height calls but one
                // status call.
                if (shown != lastShown) {
                    lastShown = shown
                    listener.onKeyBoardStatusListener(shown, true)
                }
            }
        }
        decorView.viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
        if (activity is LifecycleOwner) {
            activity.lifecycle.addObserver(object : DefaultLifecycleObserver {
                override fun onDestroy(owner: LifecycleOwner) {
                    decorView.viewTreeObserver.removeOnGlobalLayoutListener(layoutListener)
                }
            })
        }
    }

    /**
     * The part of the screen below the visible frame; less than a sixth of the screen is taken for
     * the navigation bar, not a keyboard.
     */
    private fun keyboardHeight(decorView: View): Int {
        val rect = Rect()
        decorView.getWindowVisibleDisplayFrame(rect)
        val screenHeight = decorView.rootView.height
        val covered = screenHeight - rect.bottom
        // Example: root height 2400 and frame bottom 1500 give 900, which is above 400, so 900 is
        // returned; frame bottom 2280 gives 120, which is reported as 0.
        return if (covered > screenHeight / 6) covered else 0
    }

    companion object {
        private val instance = KeyboardListenerCompat()

        @JvmStatic
        fun getInstance(): KeyboardListenerCompat = instance
    }
}
