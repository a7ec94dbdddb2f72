/*
 * Runs the delayed steps of a YXScriptRecyclerView's touch handling on the given looper.
 * LONG_PRESSED fires the long-click listener and a 40 ms vibration, unless the finger moved or the
 * press already fired. CLICK_CHECK turns checkClickOnTouch off.
 */
package com.baidu.newbridge.modules.main.main.home.view.recycle

import android.os.Handler
import android.os.Looper
import android.os.Message
import com.baidu.newbridge.VibrateUtil

class RecyclerClickHandler(
    private val recyclerView: YXScriptRecyclerView,
    looper: Looper
) :
    Handler(looper) {
    override fun handleMessage(msg: Message) {
        if (msg.what == LONG_PRESSED) {
            if (!YXScriptRecyclerView.isLongPressMoved(recyclerView) && !YXScriptRecyclerView.isLongPressed(
                    recyclerView
                )
            ) {
                // Set before the listener runs, so a second queued LONG_PRESSED message in the
                // same press does nothing.
                YXScriptRecyclerView.setLongPressed(recyclerView, true)
                recyclerView.onCusLongClickListener?.onClick(recyclerView)
                VibrateUtil.vibrate(40)
            }
        } else if (msg.what == CLICK_CHECK) {
            recyclerView.checkClickOnTouch = false
        }
    }

    companion object {
        /**
         * 长按事件
         */
        const val LONG_PRESSED = 0

        /**
         * 检查是否需要处理页面触摸事件
         */
        const val CLICK_CHECK = 1
    }
}
