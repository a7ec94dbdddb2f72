/*
 * Shows a role's image in an OtherImageView bound through bindOtherView. When the row is tapped,
 * it passes the image url to the onImageClick function given to the constructor.
 */
package com.baidu.newbridge.modules.main.main.home.view.adapter.items

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.baidu.newbridge.modules.main.main.home.model.chat.BaseChatItemModel
import com.baidu.newbridge.modules.main.main.home.model.chat.OtherImageModel
import com.baidu.newbridge.modules.main.main.home.view.adapter.IBaseChatChatAdapter
import com.baidu.newbridge.modules.main.main.home.view.chat.OtherImageView

/**
 * Sub-adapter for a role's image; a tap opens it full screen.
 */
class OtherImageAdapterBaseChat(private val onImageClick: (String?) -> Unit) : IBaseChatChatAdapter<OtherImageModel>() {

    override fun createViewHolder(context: Context, parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // The view is built in code and sized as a full-width, wrap-height list row.
        val view = OtherImageView(context, null)
        view.layoutParams = rowLayoutParams()
        return ViewHolder(view)
    }

    override fun isSameContent(item: BaseChatItemModel, oldItemPosition: Int, newItemPosition: Int): Boolean {
        // Any OtherImageModel is reported as the same content.
        return item is OtherImageModel
    }

    override fun bindItem(viewHolder: RecyclerView.ViewHolder, position: Int, item: OtherImageModel) {
        bindOtherView(viewHolder.itemView as OtherImageView, position, item)
    }

    override fun onItemClick(item: OtherImageModel, viewHolder: RecyclerView.ViewHolder): Boolean {
        // The url may be null; it is passed on as it is, and true is returned.
        onImageClick(item.url)
        return true
    }

    inner class ViewHolder(itemView: View) : BaseChatViewHolder(itemView)
}
