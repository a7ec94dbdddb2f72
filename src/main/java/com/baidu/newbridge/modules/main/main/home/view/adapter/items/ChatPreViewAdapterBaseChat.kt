/*
 * Renders chat preview rows by claiming every ChatPreViewModel, whatever its position, and
 * inflating item_home_chat_preview into a holder that resolves its ChatPreViewView once when the
 * holder is created. Clicks on these rows return false.
 */
package com.baidu.newbridge.modules.main.main.home.view.adapter.items

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.baidu.newbridge.modules.main.main.home.model.chat.BaseChatItemModel
import com.baidu.newbridge.modules.main.main.home.model.chat.ChatPreViewModel
import com.baidu.newbridge.modules.main.main.home.view.adapter.IBaseChatChatAdapter
import com.baidu.newbridge.modules.main.main.home.view.chat.ChatPreViewView
import com.baidu.yuexia.R

class ChatPreViewAdapterBaseChat : IBaseChatChatAdapter<ChatPreViewModel>() {

    override fun createViewHolder(context: Context, parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(context).inflate(R.layout.item_home_chat_preview, parent, false)
        return ViewHolder(view)
    }

    /**
     * Only the model's class decides the match; oldPos and newPos are not read.
     */
    override fun isSameContent(itemModel: BaseChatItemModel, oldPos: Int, newPos: Int): Boolean {
        return itemModel is ChatPreViewModel
    }

    override fun bindItem(holder: RecyclerView.ViewHolder, position: Int, item: ChatPreViewModel) {

    }

    /**
     * Returns false, as HeaderAdapterBaseChat does for rows it does not handle.
     */
    override fun onItemClick(itemModel: ChatPreViewModel, holder: RecyclerView.ViewHolder): Boolean {
        return false
    }

    inner class ViewHolder(
        itemView: View,
    ) : BaseChatViewHolder(itemView) {

        private val previewView: ChatPreViewView = itemView.findViewById(R.id.previewView)

    }

}
