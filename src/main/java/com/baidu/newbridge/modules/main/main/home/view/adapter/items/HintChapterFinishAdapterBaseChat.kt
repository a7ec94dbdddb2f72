/*
 * Renders chapter-finish rows by matching every HintChapterFinishModel, inflating
 * item_home_chat_hint_chapter_finish, and passing the HintChapterFinishView both the ScriptView
 * that ScriptChatAdapter assigned and the model. Clicks return false.
 */
package com.baidu.newbridge.modules.main.main.home.view.adapter.items

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.baidu.newbridge.modules.main.main.home.model.chat.BaseChatItemModel
import com.baidu.newbridge.modules.main.main.home.model.chat.HintChapterFinishModel
import com.baidu.newbridge.modules.main.main.home.view.adapter.IBaseChatChatAdapter
import com.baidu.newbridge.modules.main.main.home.view.chat.HintChapterFinishView
import com.baidu.yuexia.R

class HintChapterFinishAdapterBaseChat : IBaseChatChatAdapter<HintChapterFinishModel>() {

    override fun createViewHolder(context: Context, parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(context).inflate(R.layout.item_home_chat_hint_chapter_finish, parent, false)
        return ViewHolder(view)
    }

    /**
     * Only the model's class is checked; the position arguments are not read.
     */
    override fun isSameContent(itemModel: BaseChatItemModel, oldPos: Int, newPos: Int): Boolean {
        return itemModel is HintChapterFinishModel
    }

    override fun bindItem(holder: RecyclerView.ViewHolder, position: Int, item: HintChapterFinishModel) {
        holder as ViewHolder
        // scriptView is handed over before setData so that the view already holds it when the data
        // arrives. It comes from ScriptChatAdapter's init and can be null.
        holder.finishView.setScriptView(this.scriptView)
        holder.finishView.setData(item)
    }

    override fun onItemClick(itemModel: HintChapterFinishModel, holder: RecyclerView.ViewHolder): Boolean {
        return false
    }

    inner class ViewHolder(
        itemView: View,
    ) : BaseChatViewHolder(itemView) {

        /**
         * The view is resolved once per holder and reused across binds.
         */
        val finishView: HintChapterFinishView = itemView.findViewById(R.id.hintChapterFinishView)

    }

}
