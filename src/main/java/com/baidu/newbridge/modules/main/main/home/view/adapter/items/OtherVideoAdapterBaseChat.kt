/*
 * Shows a role's video in an OtherVideoView made for each row and bound through the shared
 * bindOtherView; a tap on the row does nothing here.
 */
package com.baidu.newbridge.modules.main.main.home.view.adapter.items

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.baidu.newbridge.modules.main.main.home.model.chat.BaseChatItemModel
import com.baidu.newbridge.modules.main.main.home.model.chat.OtherVideoModel
import com.baidu.newbridge.modules.main.main.home.view.adapter.IBaseChatChatAdapter
import com.baidu.newbridge.modules.main.main.home.view.chat.OtherVideoView

/**
 * Sub-adapter for a role's video.
 */
class OtherVideoAdapterBaseChat : IBaseChatChatAdapter<OtherVideoModel>() {

    override fun createViewHolder(context: Context, parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // No layout parent is involved, so the list row params are set by hand.
        val view = OtherVideoView(context, null)
        view.layoutParams = rowLayoutParams()
        return ViewHolder(view)
    }

    override fun isSameContent(item: BaseChatItemModel, oldItemPosition: Int, newItemPosition: Int): Boolean {
        // Any OtherVideoModel matches as the same content; fields are not compared.
        return item is OtherVideoModel
    }

    override fun bindItem(viewHolder: RecyclerView.ViewHolder, position: Int, item: OtherVideoModel) {
        bindOtherView(viewHolder.itemView as OtherVideoView, position, item)
    }

    override fun onItemClick(item: OtherVideoModel, viewHolder: RecyclerView.ViewHolder): Boolean {
        // Taps are ignored and false is returned.
        return false
    }

    inner class ViewHolder(itemView: View) : BaseChatViewHolder(itemView)
}
