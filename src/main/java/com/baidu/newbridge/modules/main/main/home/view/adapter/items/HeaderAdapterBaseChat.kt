/*
 * Binds the history-load header row from the status on its HeaderModel. Status 1 or 2 shows only a
 * message text, and any other status shows the loading Lottie animation with loading text. After
 * showing status 1 or 2, a task posted on the text view resets the status to -1 after 500 ms and
 * calls the chat listener's onHeaderReset. A click consumes the event and shows a reload toast
 * only while the status is 2.
 */
package com.baidu.newbridge.modules.main.main.home.view.adapter.items

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.baidu.newbridge.ToastUtil
import com.baidu.newbridge.modules.main.main.home.model.chat.BaseChatItemModel
import com.baidu.newbridge.modules.main.main.home.model.chat.HeaderModel
import com.baidu.newbridge.modules.main.main.home.view.adapter.IBaseChatChatAdapter
import com.baidu.yuexia.R

class HeaderAdapterBaseChat : IBaseChatChatAdapter<HeaderModel>() {

    // Resets the header to the loading state and notifies the listener.
    private class StatusResetTask(
        val model: HeaderModel, val chat: HeaderAdapterBaseChat
    ) : Runnable {
        /**
         * Only the model field changes here; the row is not rebound. chatCallback is read when the
         * task runs, so if it is null at that moment, no one is notified.
         */
        override fun run() {
            model.status = -1
            chat.chatCallback?.onHeaderReset()
        }
    }

    override fun createViewHolder(context: Context, parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view =
            LayoutInflater.from(context).inflate(R.layout.item_home_chat_header, parent, false)
        return ViewHolder(view)
    }

    override fun isSameContent(itemModel: BaseChatItemModel, oldPos: Int, newPos: Int): Boolean {
        return itemModel is HeaderModel
    }

    override fun bindItem(holder: RecyclerView.ViewHolder, position: Int, item: HeaderModel) {
        holder as ViewHolder
        // Both views are hidden first so that a recycled holder does not keep the previous row's
        // visibility.
        holder.lottieView.visibility = View.GONE
        holder.textView.visibility = View.GONE
        // The animation asset is set on every bind, even when the animation stays hidden.
        holder.lottieView.setAnimation("lottie/history_load.json")
        if (1 == item.status) {
            holder.lottieView.visibility = View.GONE
            holder.textView.text = "没有更多消息了"
            holder.textView.visibility = View.VISIBLE
        } else if (2 == item.status) {
            holder.lottieView.visibility = View.GONE
            holder.textView.text = "加载失败，请重试"
            holder.textView.visibility = View.VISIBLE
        } else {
            holder.lottieView.visibility = View.VISIBLE
            holder.textView.text = "正在加载..."
            holder.textView.visibility = View.VISIBLE
        }
        // Each bind with status 1 or 2 posts its own task, so binding status 2 at time t sets
        // status to -1 and fires onHeaderReset at t+500 ms. Binding twice queues two resets.
        if (1 == item.status || 2 == item.status) {
            holder.textView.postDelayed(StatusResetTask(item, this), 500)
        }
    }

    /**
     * Returns true only for status 2, after showing the reload toast; every other status returns
     * false.
     */
    override fun onItemClick(itemModel: HeaderModel, holder: RecyclerView.ViewHolder): Boolean {
        if (2 == itemModel.status) {
            ToastUtil.show("重新加载")
            return true
        }
        return false
    }

    inner class ViewHolder(
        itemView: View,
    ) : BaseChatViewHolder(itemView) {

        val lottieView: LottieAnimationView = itemView.findViewById(R.id.lottieView)
        val textView: TextView = itemView.findViewById(R.id.text)

    }

}
