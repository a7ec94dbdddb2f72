/*
 * Recentres the shared RecyclerView after a scroll ends. At the first idle state the listener
 * detaches itself, then posts a step that compares the target child's on-screen rect with the
 * list's and scrolls horizontally by the difference.
 */
package com.baidu.newbridge.modules.ugc.ai.util

import android.graphics.Rect
import androidx.recyclerview.widget.RecyclerView

class GlobalAiImageGenerateUtilScrollToRvCenterClosure(private val position: Int) : RecyclerView.OnScrollListener() {

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        super.onScrollStateChanged(recyclerView, newState)
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            GlobalAiImageGenerateUtil.recyclerView?.removeOnScrollListener(this)
            // 停止滚动后执行操作
            GlobalAiImageGenerateUtil.recyclerView?.post {
                centerOnItem(position)
            }
        }
    }

    companion object {
        private fun centerOnItem(position: Int) {
            try {
                // The view looked up is two adapter positions after position.
                val child = GlobalAiImageGenerateUtil.recyclerView?.layoutManager?.findViewByPosition(position + 2)
                val childRect = Rect()
                child?.getGlobalVisibleRect(childRect)
                val parentRect = Rect()
                GlobalAiImageGenerateUtil.recyclerView?.getGlobalVisibleRect(parentRect)
                // 计算需要滚动的距离以将子项居中
                val dx = (parentRect.left + parentRect.right) / 2 - (childRect.left + childRect.right) / 2
                // With the list spanning 0–1000 and the child 600–800, dx = 500 - 700 = -200, so
                // smoothScrollBy(200) moves the child's centre to 500.
                GlobalAiImageGenerateUtil.recyclerView?.smoothScrollBy(-dx, 0)
            } catch (_: java.lang.Exception) {
            }
        }
    }
}
