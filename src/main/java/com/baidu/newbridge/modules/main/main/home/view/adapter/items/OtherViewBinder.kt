/*
 * Holds the binding shared by the role-bubble adapters and the row layout params used by views
 * built in code. bindOtherView reads the adapter's scriptView, adapterParam, notificationCallback
 * and chatCallback, so every role adapter wires its view the same way.
 */
package com.baidu.newbridge.modules.main.main.home.view.adapter.items

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.baidu.newbridge.modules.main.main.home.model.chat.OtherBaseModel
import com.baidu.newbridge.modules.main.main.home.view.adapter.IBaseChatChatAdapter
import com.baidu.newbridge.modules.main.main.home.view.chat.base.BaseChatOtherView

/**
 * Binds a role bubble: its position and the shared mode and selection arrays, the callbacks that
 * go to the page, then the data. The callbacks must be set before setData, which reads them.
 */
internal fun <T : OtherBaseModel> IBaseChatChatAdapter<T>.bindOtherView(
    view: BaseChatOtherView<T>,
    position: Int,
    item: T
) {
    item.scriptView = scriptView
    // adapterParam.colors is the same array the user-text rows write their selection into, so both
    // kinds of row see each other's picks.
    view.setChatInfo(position, adapterParam.modes, adapterParam.colors)
    view.setNotificationCallback(notificationCallback)
    view.setOnFastClickCallback { chatCallback?.onFastClick(it) }
    // Fast-show and error events get empty handlers, so they are dropped.
    view.setOnFastShowCallback { }
    view.setOnRetryClickCallback { chatCallback?.onRetryClick(it) }
    view.setOnErrorCallback { }
    view.setOnSuggestClickCallback { chatCallback?.onReplaySuggestClick(it) }
    view.setData(item)
}

/**
 * Full-width rows that wrap their height.
 */
internal fun rowLayoutParams(): RecyclerView.LayoutParams {
    // Each call makes a new params object, so no two views share one.
    return RecyclerView.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT
    )
}
