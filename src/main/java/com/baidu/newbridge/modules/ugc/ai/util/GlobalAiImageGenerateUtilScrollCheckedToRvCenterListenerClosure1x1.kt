/*
 * One-shot scroll listener: once the list settles to idle, it detaches itself from the shared
 * recyclerView and calls smoothScrollToCenter for position. The caller must set position first,
 * since it defaults to 0.
 */
package com.baidu.newbridge.modules.ugc.ai.util

import androidx.recyclerview.widget.RecyclerView

/**
 * 创建监听滚动,滚动停止后取消监听
 */
class GlobalAiImageGenerateUtilScrollCheckedToRvCenterListenerClosure1x1 : RecyclerView.OnScrollListener() {
    var position: Int = 0
    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        super.onScrollStateChanged(recyclerView, newState)
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            // 停止滚动后执行操作
            try {
                GlobalAiImageGenerateUtil.recyclerView?.removeOnScrollListener(this)
                GlobalAiImageGenerateUtil.smoothScrollToCenter(position)
            } catch (_: Exception) {
            }
        }
    }
}
