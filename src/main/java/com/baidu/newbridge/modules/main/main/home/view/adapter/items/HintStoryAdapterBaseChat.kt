/*
 * Creates a full-width HintStoryView for each row and forwards each HintStoryModel to its setData;
 * taps on the row are not handled.
 */
package com.baidu.newbridge.modules.main.main.home.view.adapter.items

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.baidu.newbridge.modules.main.main.home.model.chat.BaseChatItemModel
import com.baidu.newbridge.modules.main.main.home.model.chat.HintStoryModel
import com.baidu.newbridge.modules.main.main.home.view.adapter.IBaseChatChatAdapter
import com.baidu.newbridge.modules.main.main.home.view.chat.HintStoryView

/**
 * Sub-adapter for the story card at the top of the chat.
 */
class HintStoryAdapterBaseChat : IBaseChatChatAdapter<HintStoryModel>() {

    override fun createViewHolder(context: Context, parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Made in code with no attributes, so rowLayoutParams supplies the width and height the
        // list needs.
        val view = HintStoryView(context, null)
        view.layoutParams = rowLayoutParams()
        return ViewHolder(view)
    }

    override fun isSameContent(item: BaseChatItemModel, oldItemPosition: Int, newItemPosition: Int): Boolean {
        // Content counts as unchanged for any HintStoryModel, whatever its fields.
        return item is HintStoryModel
    }

    /**
     * Casting itemView relies on createViewHolder having built a HintStoryView.
     */
    override fun bindItem(viewHolder: RecyclerView.ViewHolder, position: Int, item: HintStoryModel) {
        (viewHolder.itemView as HintStoryView).setData(item)
    }

    override fun onItemClick(item: HintStoryModel, viewHolder: RecyclerView.ViewHolder): Boolean {
        return false
    }

    inner class ViewHolder(itemView: View) : BaseChatViewHolder(itemView)
}
