/*
 * Shows each notification in one row layout; a Holder looks up its three text views once per
 * inflated row, and binding fills them from the item at that position.
 */
package com.baidu.newbridge

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.baidu.newbridge.modules.notification.model.NotificationItemModel
import com.baidu.yuexia.R

/**
 * Rows of the system messages: title, text and time.
 */
class NotificationListAdapter(context: Context, list: MutableList<NotificationItemModel>) :
    BaseListAdapter<NotificationItemModel>(context, list) {

    /**
     * The view type and position are ignored; every row has the same layout.
     */
    override fun i(viewType: Int, position: Int): Int {
        return R.layout.item_system_notification
    }

    override fun f(viewType: Int, inflate: View, parent: ViewGroup?, position: Int): Any? {
        return Holder(inflate)
    }

    override fun a(holder: Any, position: Int, inflate: View?, parent: ViewGroup?, viewType: Int) {
        val model = getItem(position) as NotificationItemModel
        val viewHolder = holder as Holder
        viewHolder.titleTv.text = model.title
        viewHolder.contentTv.text = model.content
        // The time passes through TimeFormatter, so the row shows formatted text rather than the
        // raw value.
        viewHolder.timeTv.text = TimeFormatter.formatTime(model.time)
    }

    private class Holder(view: View) {
        val titleTv: TextView = view.findViewById(R.id.titleTv)
        val contentTv: TextView = view.findViewById(R.id.contentTv)
        val timeTv: TextView = view.findViewById(R.id.timeTv)
    }
}
