/*
 * Binds the message-tab rows to one layout and routes row taps. Pinned rows are recognised by
 * their system and interactive flags and show a local icon. They only clear their unread badge
 * locally before opening their screen. In chat mode, an unread chat row is marked read on the
 * server and an unread-count event is posted before its badge clears. A long press asks before
 * deleting the history, and the row is removed only after the server confirms.
 */
package com.baidu.newbridge

import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.baidu.crm.customui.imageview.AImageView
import com.baidu.newbridge.modules.interactive.activity.InteractiveMsgActivity
import com.baidu.newbridge.modules.main.main.event.RefreshUnReadCountEvent
import com.baidu.newbridge.modules.main.main.mine.model.MineBaseListItemModel
import com.baidu.newbridge.modules.notification.activity.SystemMsgActivity
import com.baidu.yuexia.R

/**
 * Rows of the message tab lists: mode 0 is the chat history (with the pinned interactive and
 * system rows), mode 1 the liked scripts. A chat row opens the script and marks it read; a long
 * press removes it from the history. The system row opens the system messages, the interactive
 * row the interactive ones.
 */
class ListAdapter(private val ctx: Context, private val items: MutableList<MineBaseListItemModel>) :
    BaseListAdapter<MineBaseListItemModel>(ctx, items) {

    /**
     * Starts in chat mode; setMode changes the click and long-press rules that later binds and
     * taps use.
     */
    private var mode = MODE_CHAT

    fun setMode(mode: Int) {
        this.mode = mode
    }

    /**
     * Every row uses the same layout, whatever its view type.
     */
    override fun i(viewType: Int, position: Int): Int {
        return R.layout.item_mine_message
    }

    override fun f(viewType: Int, inflate: View, parent: ViewGroup?, position: Int): Any? {
        return Holder(inflate)
    }

    override fun a(holder: Any, position: Int, inflate: View?, parent: ViewGroup?, viewType: Int) {
        val model = getItem(position) as MineBaseListItemModel
        val viewHolder = holder as Holder
        viewHolder.nameTv.text = model.storyName
        viewHolder.msgTv.text = model.latestNsg
        viewHolder.timeTv.text = TimeFormatter.formatTime(model.latestTime)
        // System is checked first, so a row flagged both system and interactive shows the system
        // icon and opens the system messages.
        when {
            model.system -> viewHolder.coverIv.setImageResource(R.drawable.icon_msg_system)
            model.interactive -> viewHolder.coverIv.setImageResource(R.drawable.icon_msg_interactive)
            else -> viewHolder.coverIv.setImageURI(model.storyImg)
        }
        if (model.unreadMsgCount > 0) {
            viewHolder.countTv.visibility = View.VISIBLE
            viewHolder.countTv.text = CountFormatter.format(model.unreadMsgCount, 99)
        } else {
            viewHolder.countTv.visibility = View.GONE
        }
        // Listeners are set again on every bind and capture this row's model, so a row view that
        // is bound again acts on its new item.
        inflate?.setOnClickListener { onRowClick(model) }
        if (mode == MODE_CHAT && !model.system && !model.interactive) {
            inflate?.setOnLongClickListener {
                confirmRemove(model)
                true
            }
        } else {
            // Pinned rows and liked-script rows get no long press; clearing it stops a listener
            // set for an earlier chat row from carrying over.
            inflate?.setOnLongClickListener(null)
        }
    }

    private fun onRowClick(model: MineBaseListItemModel) {
        if (model.system) {
            clearUnread(model)
            ctx.startActivity(Intent(ctx, SystemMsgActivity::class.java))
            return
        }
        if (model.interactive) {
            clearUnread(model)
            ctx.startActivity(Intent(ctx, InteractiveMsgActivity::class.java))
            return
        }
        if (mode == MODE_CHAT && model.unreadMsgCount > 0) {
            MineNumRequest(ctx).markMsgRead(model.agentId)
            // The event carries the count before clearUnread zeroes it; posting after the clear
            // would send 0.
            EventBusHelper.getInstance().post(RefreshUnReadCountEvent(model.unreadMsgCount, mode))
            clearUnread(model)
        }
        // Every row that is neither system nor interactive opens the script detail page by its
        // agentId.
        val request = RouteRequest("script")
        request.setPage("detail")
        request.addParams("agentId", model.agentId.toString())
        ActivityLauncher.start(ctx, request)
    }

    private fun clearUnread(model: MineBaseListItemModel) {
        // Refreshes only when there was a badge, so rows without unread messages cause no redraw.
        if (model.unreadMsgCount > 0) {
            model.unreadMsgCount = 0
            notifyDataSetChanged()
        }
    }

    private fun confirmRemove(model: MineBaseListItemModel) {
        ConfirmDialog2(ctx).apply {
            setTitle("删除聊天记录")
            setContentText("删除后将不在聊过列表中展示")
            setNegativeButton("取消") { _, _ -> }
            setPositiveButton("删除") { _, _ ->
                MineNumRequest(ctx).removeChatHistory(model.agentId.toString(), object : ResponseCallback<Void?>() {
                    // The row leaves the list only after the server confirms; on failure it stays
                    // and a toast explains why.
                    override fun onSuccess(data: Void?) {
                        items.remove(model)
                        notifyDataSetChanged()
                    }

                    override fun onFail(errno: Int, errmsg: String?) {
                        ToastUtil.show(errmsg ?: "删除失败")
                    }
                })
            }
            show()
        }
    }

    private class Holder(view: View) {
        val coverIv: AImageView = view.findViewById(R.id.coverIv)
        val nameTv: TextView = view.findViewById(R.id.nameTv)
        val msgTv: TextView = view.findViewById(R.id.msgTv)
        val timeTv: TextView = view.findViewById(R.id.timeTv)
        val countTv: TextView = view.findViewById(R.id.countTv)
    }

    companion object {
        const val MODE_CHAT = 0
        const val MODE_LIKE = 1
    }
}
