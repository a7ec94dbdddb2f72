/*
 * Shows a paged list of interactive notifications, each row with avatar, name, content and
 * formatted time. The list view calls loadPageData for every page. That method sends the stored
 * cursor to InteractiveListApi and, on success, keeps the reply's cursor before passing the page
 * to the list view's callback. Because base is shared between successive loads, pages have to be
 * requested in order, and page 1 clears it so a refresh starts from the beginning.
 */
package com.baidu.newbridge.modules.interactive.activity

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.baidu.crm.customui.imageview.AImageView
import com.baidu.newbridge.InteractiveListApi
import com.baidu.newbridge.ListDataAdapter
import com.baidu.newbridge.PageDataCallback
import com.baidu.newbridge.PageListAdapter
import com.baidu.newbridge.ResponseCallback
import com.baidu.newbridge.TimeFormatter
import com.baidu.newbridge.activity.common.LoadingBaseActivity
import com.baidu.newbridge.modules.interactive.model.InteractiveItemModel
import com.baidu.newbridge.modules.interactive.model.InteractiveListModel
import com.baidu.newbridge.view.list.YXPageListView
import com.baidu.yuexia.R

/**
 * The interactive notifications (other users' likes and follows), paged by cursor; opened from
 * the "互动通知" row of the message tab.
 */
class InteractiveMsgActivity : LoadingBaseActivity() {

    /**
     * Cursor for the next request: null asks for the first page, otherwise it holds the base of
     * the last successful reply.
     */
    private var base: String? = null

    override fun getFragmentLayoutId(): Int = R.layout.view_system_msg_list

    override fun initExtraViews() {
        setTitleText("互动通知")
        val api = InteractiveListApi(this)
        val listView = findViewById<YXPageListView>(R.id.listView)
        listView.setDefaultNotMoreMsg("没有更多消息了")
        listView.setEmpty("", "还没有互动消息~")
        listView.setPageListAdapter(object : PageListAdapter<InteractiveItemModel> {
            override fun createAdapter(list: MutableList<InteractiveItemModel>): ListDataAdapter<InteractiveItemModel> {
                return RowAdapter(list)
            }

            override fun loadPageData(page: Int, callback: PageDataCallback) {
                // Page 1 is a fresh load or refresh, so the old cursor is dropped; without this, a
                // refresh would request the page after the last one loaded.
                if (page == 1) {
                    base = null
                }
                api.getInteractiveList(base, object : ResponseCallback<InteractiveListModel>() {
                    override fun onSuccess(data: InteractiveListModel?) {
                        // A reply with no data sets the cursor back to null.
                        base = data?.base
                        callback.onSuccess(data)
                    }

                    override fun onFail(errno: Int, errmsg: String?) {
                        callback.onFail(errno, errmsg)
                    }
                })
            }
        })
        listView.start()
    }

    /**
     * A retry only shows the content area again and starts no request itself.
     */
    override fun onErrorRetry() {
        showContent()
    }

    private class RowAdapter(list: MutableList<InteractiveItemModel>) : ListDataAdapter<InteractiveItemModel>(list) {
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            // A recycled row is reused when given, so every field is set on each call and none
            // keeps a value from an earlier item.
            val view = convertView ?: LayoutInflater.from(parent.context).inflate(R.layout.item_mine_message, parent, false)
            val item = dataList[position]
            view.findViewById<AImageView>(R.id.coverIv).setImageURI(item.avatar)
            view.findViewById<TextView>(R.id.nameTv).text = item.name
            view.findViewById<TextView>(R.id.msgTv).text = item.content
            view.findViewById<TextView>(R.id.timeTv).text = TimeFormatter.formatTime(item.time)
            return view
        }
    }
}
