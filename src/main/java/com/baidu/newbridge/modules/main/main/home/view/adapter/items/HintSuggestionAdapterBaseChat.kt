/*
 * Builds a HintSuggestionView for each row and, on each bind, gives it the shared chat modes and
 * colours, the choose and retry callbacks and then the model. Choosing a suggestion sends its text
 * to chatCallback's onSuggestionClick, and retry calls onSuggestionRetry. Both calls are
 * null-safe, so nothing happens while chatCallback is unset.
 */
package com.baidu.newbridge.modules.main.main.home.view.adapter.items

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.baidu.newbridge.modules.main.main.home.model.chat.BaseChatItemModel
import com.baidu.newbridge.modules.main.main.home.model.chat.HintSuggestionModel
import com.baidu.newbridge.modules.main.main.home.view.adapter.IBaseChatChatAdapter
import com.baidu.newbridge.modules.main.main.home.view.chat.HintSuggestionView

/**
 * Sub-adapter for the reply suggestions: a tap sends the suggestion, retry asks for new ones.
 */
class HintSuggestionAdapterBaseChat : IBaseChatChatAdapter<HintSuggestionModel>() {

    override fun createViewHolder(context: Context, parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = HintSuggestionView(context, null)
        view.layoutParams = rowLayoutParams()
        return ViewHolder(view)
    }

    override fun isSameContent(item: BaseChatItemModel, oldItemPosition: Int, newItemPosition: Int): Boolean {
        return item is HintSuggestionModel
    }

    override fun bindItem(viewHolder: RecyclerView.ViewHolder, position: Int, item: HintSuggestionModel) {
        val view = viewHolder.itemView as HintSuggestionView
        // The adapter's scriptView is stored on the model before setData receives that model.
        item.scriptView = scriptView
        // Unset colours fall back to transparent black.
        val colors = Array(adapterParam.colorLongs.size) { adapterParam.colorLongs[it] ?: 0L }
        // The colours are copied one by one, keeping length and order: colorLongs of [null, 5L]
        // gives [0L, 5L].
        view.setModelTypes(adapterParam.modes, colors)
        // The choose callback's second argument is ignored; only the text is passed on.
        view.setChooseCallback { text, _ -> chatCallback?.onSuggestionClick(text) }
        view.setSuggestionRetryCallback { chatCallback?.onSuggestionRetry() }
        // setData runs last, after this bind's modes, colours and callbacks are in place.
        view.setData(item)
    }

    override fun onItemClick(item: HintSuggestionModel, viewHolder: RecyclerView.ViewHolder): Boolean {
        return false
    }

    inner class ViewHolder(itemView: View) : BaseChatViewHolder(itemView)
}
