/*
 * Maps every HintChapterModel to the item_home_chat_hint_chapter layout and passes the model to
 * the HintChapterView found in it. Positions are ignored when matching, and clicks return false.
 */
package com.baidu.newbridge.modules.main.main.home.view.adapter.items

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.baidu.newbridge.modules.main.main.home.model.chat.BaseChatItemModel
import com.baidu.newbridge.modules.main.main.home.model.chat.HintChapterModel
import com.baidu.newbridge.modules.main.main.home.view.adapter.IBaseChatChatAdapter
import com.baidu.newbridge.modules.main.main.home.view.chat.HintChapterView
import com.baidu.yuexia.R

class HintChapterAdapterBaseChat : IBaseChatChatAdapter<HintChapterModel>() {

    override fun createViewHolder(context: Context, parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(context).inflate(R.layout.item_home_chat_hint_chapter, parent, false)
        return ViewHolder(view)
    }

    /**
     * A plain class check decides the match, so ScriptChatAdapter picks this adapter for any
     * HintChapterModel unless an adapter registered earlier accepts it first.
     */
    override fun isSameContent(itemModel: BaseChatItemModel, oldPos: Int, newPos: Int): Boolean {
        return itemModel is HintChapterModel
    }

    override fun bindItem(holder: RecyclerView.ViewHolder, position: Int, item: HintChapterModel) {
        // The cast relies on this adapter's own createViewHolder having built the holder for this
        // view type.
        holder as ViewHolder
        holder.hintChapterView.setData(item)
    }

    override fun onItemClick(itemModel: HintChapterModel, holder: RecyclerView.ViewHolder): Boolean {
        return false
    }

    inner class ViewHolder(
        itemView: View,
    ) : BaseChatViewHolder(itemView) {

        /**
         * The view is looked up once when the holder is created and reused on every bind.
         */
        val hintChapterView: HintChapterView = itemView.findViewById(R.id.hintChapterView)

    }

}
