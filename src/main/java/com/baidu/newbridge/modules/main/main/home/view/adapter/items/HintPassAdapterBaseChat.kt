/*
 * Makes a full-width HintPassView for each row in code, not from a layout, and binds each
 * HintPassModel by handing it to the view's setData; the row itself takes no taps.
 */
package com.baidu.newbridge.modules.main.main.home.view.adapter.items

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.baidu.newbridge.modules.main.main.home.model.chat.BaseChatItemModel
import com.baidu.newbridge.modules.main.main.home.model.chat.HintPassModel
import com.baidu.newbridge.modules.main.main.home.view.adapter.IBaseChatChatAdapter
import com.baidu.newbridge.modules.main.main.home.view.chat.HintPassView

/**
 * Sub-adapter for the card shown when the script is passed; its share button goes to the page.
 */
class HintPassAdapterBaseChat : IBaseChatChatAdapter<HintPassModel>() {

    override fun createViewHolder(context: Context, parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Built with null attributes; the row params are set here because no parent inflates the
        // view.
        val view = HintPassView(context, null)
        view.layoutParams = rowLayoutParams()
        return ViewHolder(view)
    }

    override fun isSameContent(item: BaseChatItemModel, oldItemPosition: Int, newItemPosition: Int): Boolean {
        // Any HintPassModel counts as the same content; no fields are compared.
        return item is HintPassModel
    }

    /**
     * The item view is the HintPassView from createViewHolder, so the cast holds for holders made
     * by this adapter.
     */
    override fun bindItem(viewHolder: RecyclerView.ViewHolder, position: Int, item: HintPassModel) {
        (viewHolder.itemView as HintPassView).setData(item)
    }

    override fun onItemClick(item: HintPassModel, viewHolder: RecyclerView.ViewHolder): Boolean {
        return false
    }

    inner class ViewHolder(itemView: View) : BaseChatViewHolder(itemView)
}
