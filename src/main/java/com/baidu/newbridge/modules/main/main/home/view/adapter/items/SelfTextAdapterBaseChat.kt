/*
 * Binds the user's own text rows from a layout, with a check box that shows only in back mode.
 * Picks are kept in adapterParam.colors, the array also given to role bubbles: slot 0 is the
 * picked position, slot 1 the previous pick, and slot 2 decides which row hides its box. A new
 * pick is reported through notificationCallback with true, a cleared pick with false.
 */
package com.baidu.newbridge.modules.main.main.home.view.adapter.items

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.baidu.newbridge.ChatMode
import com.baidu.newbridge.modules.main.main.home.model.chat.BaseChatItemModel
import com.baidu.newbridge.modules.main.main.home.model.chat.SelfTextModel
import com.baidu.newbridge.modules.main.main.home.view.adapter.IBaseChatChatAdapter
import com.baidu.yuexia.R

/**
 * Sub-adapter for the user's own texts. In back mode the row has a check box to pick the message
 * to restart from, sharing the selection array with the role bubbles.
 */
class SelfTextAdapterBaseChat : IBaseChatChatAdapter<SelfTextModel>() {

    override fun createViewHolder(context: Context, parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_home_chat_self_text, parent, false)
        return ViewHolder(view)
    }

    override fun isSameContent(item: BaseChatItemModel, oldItemPosition: Int, newItemPosition: Int): Boolean {
        return item is SelfTextModel
    }

    override fun bindItem(viewHolder: RecyclerView.ViewHolder, position: Int, item: SelfTextModel) {
        viewHolder as ViewHolder
        viewHolder.textTv.text = item.text
        val selected = adapterParam.colors
        val checkBox = viewHolder.checkBox
        // The listener is removed while the state of this bind is set, so a recycled row does
        // not report the previous row's state.
        checkBox.setOnCheckedChangeListener(null)
        if (adapterParam.modes[0] == ChatMode.TYPE_BACK) {
            // INVISIBLE keeps the box's space on the row whose position is one less than slot 2:
            // with selected[2] = 5, row 4 hides its box.
            checkBox.visibility = if (selected[2] - 1 == position) View.INVISIBLE else View.VISIBLE
        } else {
            checkBox.visibility = View.GONE
        }
        // Only the row at slot 0 shows as checked; other rows change only when they are bound
        // again.
        checkBox.isChecked = selected[0] == position
        // Example: with slot 0 at 3, checking row 7 sets slot 1 to 3 and slot 0 to 7; unchecking
        // row 7 then sets slot 1 to 7 and slot 0 to -1. The guards skip states that already match,
        // so nothing is reported twice.
        checkBox.setOnCheckedChangeListener { _, isChecked ->
            // Slot 0 holds the picked position and slot 1 the one picked before it.
            if (isChecked && selected[0] != position) {
                selected[1] = selected[0]
                selected[0] = position
                notificationCallback(true)
            } else if (!isChecked && selected[0] == position) {
                selected[1] = selected[0]
                selected[0] = -1
                notificationCallback(false)
            }
        }
    }

    override fun onItemClick(item: SelfTextModel, viewHolder: RecyclerView.ViewHolder): Boolean {
        return false
    }

    inner class ViewHolder(itemView: View) : BaseChatViewHolder(itemView) {
        val textTv: TextView = itemView.findViewById(R.id.selfTextTv)
        val checkBox: CheckBox = itemView.findViewById(R.id.checkBox)
    }
}
