/*
 * Fires a callback once each time a view becomes more than 60% visible horizontally, using
 * notReportArr[0] as a re-arm flag.
 */
package com.baidu.newbridge

import android.graphics.Rect
import android.view.View

object VisibilityUtils {


    @JvmStatic
    fun checkVisibleRatio(itemView: View, notReportArr: Array<Boolean>,visibleContentChange: () -> Unit) {
        val r = Rect()
        val isVisible = itemView.getGlobalVisibleRect(r)
        val width = itemView.width
        if (width <= 0) {
            return
        }
        val visibleWidth = if (isVisible) (r.right - r.left) else 0
        val ratioWidth = visibleWidth.toFloat() / width
        // A visible rect starting at the left edge re-arms the flag without reporting. A report
        // needs the flag set beforehand: width 200 with 130 visible gives 0.65, which fires once.
        if (r.left == 0) {
            notReportArr[0] = true
            return
        }
        try {
            if (ratioWidth > 0.6 && notReportArr[0] && r.left != 0){
                notReportArr[0] = false
                visibleContentChange.invoke()
            } else if (r.left == 0) {
                notReportArr[0] = true
            }
        } catch (e: Exception) {
            // 避免外部回调函数抛异常导致奔溃
        }
    }


    @JvmStatic
    fun checkVisible(itemView:View,notReportArr:Array<Boolean>,showCallback: () -> Unit) {
        checkVisibleRatio(itemView, notReportArr) {
            invokeShowCallback(showCallback)
        }
    }


    private fun invokeShowCallback(showCallback: () -> Unit){
        showCallback.invoke()
    }

}
