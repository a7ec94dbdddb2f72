/*
 * Binds a narration row inflated from a layout: bindItem puts the text in place and, when the
 * model asks for it, shows a suggestion icon whose look and click come from the model's flags. A
 * tap flips the model's showReplaySuggest and hands the item to chatCallback, and the icon's
 * selected look follows only on the next bind.
 */
package com.baidu.newbridge.modules.main.main.home.view.adapter.items

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.baidu.newbridge.modules.main.main.home.model.chat.BaseChatItemModel
import com.baidu.newbridge.modules.main.main.home.model.chat.HintNarrationModel
import com.baidu.newbridge.modules.main.main.home.view.adapter.IBaseChatChatAdapter
import com.baidu.yuexia.R

/**
 * Sub-adapter for narration lines. The newest one can carry the reply-suggestion icon, like a
 * role's reply.
 */
class HintNarrationAdapterBaseChat : IBaseChatChatAdapter<HintNarrationModel>() {

    override fun createViewHolder(context: Context, parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_home_chat_hint_narration, parent, false)
        return ViewHolder(view)
    }

    /**
     * Reports the same content whenever the item is a HintNarrationModel, without comparing its
     * text or flags.
     */
    override fun isSameContent(item: BaseChatItemModel, oldItemPosition: Int, newItemPosition: Int): Boolean {
        return item is HintNarrationModel
    }

    override fun bindItem(viewHolder: RecyclerView.ViewHolder, position: Int, item: HintNarrationModel) {
        // The cast throws if the holder came from another adapter; createViewHolder here always
        // makes this ViewHolder.
        viewHolder as ViewHolder
        viewHolder.textTv.text = item.text
        if (item.showReplaySuggestIcon) {
            viewHolder.suggestIv.visibility = View.VISIBLE
            // Selected only while the suggestion is open and the keyboard is hidden:
            // showReplaySuggest true with isKeyboardShow true gives an unselected icon.
            viewHolder.suggestIv.isSelected = item.showReplaySuggest && !item.isKeyboardShow
            viewHolder.suggestIv.setOnClickListener {
                item.showReplaySuggest = !item.showReplaySuggest
                chatCallback?.onReplaySuggestClick(item)
            }
        } else {
            viewHolder.suggestIv.visibility = View.GONE
            // Clearing the click keeps a recycled row from toggling the item it showed before.
            viewHolder.suggestIv.setOnClickListener(null)
        }
    }

    override fun onItemClick(item: HintNarrationModel, viewHolder: RecyclerView.ViewHolder): Boolean {
        return false
    }

    inner class ViewHolder(itemView: View) : BaseChatViewHolder(itemView) {
        val textTv: TextView = itemView.findViewById(R.id.narrationTv)
        val suggestIv: ImageView = itemView.findViewById(R.id.suggestIv)
    }
}
