/*
 * Binds a role's meme through the shared role-bubble binding in bindOtherView. On a row tap, it
 * gives the meme's url to the constructor's onImageClick callback.
 */
package com.baidu.newbridge.modules.main.main.home.view.adapter.items

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.baidu.newbridge.modules.main.main.home.model.chat.BaseChatItemModel
import com.baidu.newbridge.modules.main.main.home.model.chat.OtherMemeModel
import com.baidu.newbridge.modules.main.main.home.view.adapter.IBaseChatChatAdapter
import com.baidu.newbridge.modules.main.main.home.view.chat.OtherMemeView

/**
 * Sub-adapter for a role's meme; a tap opens it full screen.
 */
class OtherMemeAdapterBaseChat(private val onImageClick: (String?) -> Unit) : IBaseChatChatAdapter<OtherMemeModel>() {

    override fun createViewHolder(context: Context, parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Created without attributes; rowLayoutParams makes it span the list width.
        val view = OtherMemeView(context, null)
        view.layoutParams = rowLayoutParams()
        return ViewHolder(view)
    }

    override fun isSameContent(item: BaseChatItemModel, oldItemPosition: Int, newItemPosition: Int): Boolean {
        // Reports unchanged content for every OtherMemeModel, without looking at its fields.
        return item is OtherMemeModel
    }

    override fun bindItem(viewHolder: RecyclerView.ViewHolder, position: Int, item: OtherMemeModel) {
        // The shared binder sets the position, the modes, the selection array and the callbacks
        // before the data.
        bindOtherView(viewHolder.itemView as OtherMemeView, position, item)
    }

    override fun onItemClick(item: OtherMemeModel, viewHolder: RecyclerView.ViewHolder): Boolean {
        // A null url is handed on unchanged; the method then returns true.
        onImageClick(item.url)
        return true
    }

    inner class ViewHolder(itemView: View) : BaseChatViewHolder(itemView)
}
