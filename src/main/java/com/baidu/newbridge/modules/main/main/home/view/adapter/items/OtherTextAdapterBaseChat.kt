/*
 * Binds a role's text through bindOtherView, first giving the view the adapter's scriptView. When
 * the model asks for an animation and the first chat mode is immersive, the model gets a print
 * listener. When typing finishes, that listener clears itself and tells chatCallback through
 * onAnimChange.
 */
package com.baidu.newbridge.modules.main.main.home.view.adapter.items

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.baidu.newbridge.ChatMode
import com.baidu.newbridge.OnTextPrintListener
import com.baidu.newbridge.modules.main.main.home.model.chat.BaseChatItemModel
import com.baidu.newbridge.modules.main.main.home.model.chat.OtherTextModel
import com.baidu.newbridge.modules.main.main.home.view.adapter.IBaseChatChatAdapter
import com.baidu.newbridge.modules.main.main.home.view.chat.OtherTextView

/**
 * Sub-adapter for a role's text. In immersive mode a new text is typed out; the page is told when
 * the typing ends.
 */
class OtherTextAdapterBaseChat : IBaseChatChatAdapter<OtherTextModel>() {

    override fun createViewHolder(context: Context, parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = OtherTextView(context, null)
        view.layoutParams = rowLayoutParams()
        return ViewHolder(view)
    }

    override fun isSameContent(item: BaseChatItemModel, oldItemPosition: Int, newItemPosition: Int): Boolean {
        return item is OtherTextModel
    }

    override fun bindItem(viewHolder: RecyclerView.ViewHolder, position: Int, item: OtherTextModel) {
        val view = viewHolder.itemView as OtherTextView
        // Set on the view here; bindOtherView puts the same scriptView on the model.
        view.scriptView = scriptView
        // modes must hold at least one entry, and index 0 selects the chat mode. When these
        // conditions fail, any listener already on the item is left in place.
        if (item.isShowAnim && adapterParam.modes[0] == ChatMode.TYPE_IMMERSE) {
            item.onTextPrintListener = object : OnTextPrintListener {
                override fun onStart() {
                }

                override fun onFinish() {
                    // Typed once: a later bind shows the whole text.
                    item.onTextPrintListener = null
                    // onAnimChange runs once per typing run, after the listener has been cleared.
                    chatCallback?.onAnimChange()
                }
            }
        }
        bindOtherView(view, position, item)
    }

    override fun onItemClick(item: OtherTextModel, viewHolder: RecyclerView.ViewHolder): Boolean {
        return false
    }

    inner class ViewHolder(itemView: View) : BaseChatViewHolder(itemView)
}
