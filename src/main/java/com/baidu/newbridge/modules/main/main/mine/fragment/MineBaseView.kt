/*
 * Wraps a PageListView that a ChatNotificationPresenter fills. The started flag makes the first
 * getData bind the list to the presenter and every later call refresh instead, so attaching,
 * reselecting and outside calls share one entry point.
 */
package com.baidu.newbridge.modules.main.main.mine.fragment

import android.content.Context
import android.widget.FrameLayout
import com.baidu.crm.customui.listview.page.PageListView
import com.baidu.newbridge.ChatNotificationPresenter

/**
 * A page of the message tab: a paged list loaded by a ChatNotificationPresenter in pageMode
 * (0 chat history, 1 likes). The list starts when the page is first attached; getData reloads
 * its first page.
 */
abstract class MineBaseView(context: Context, pageMode: Int) : FrameLayout(context) {

    protected val listView: PageListView = PageListView(context)
    protected val presenter = ChatNotificationPresenter(context)
    private var started = false

    init {
        addView(listView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        listView.setEnableRefresh(true)
        listView.setDefaultNotMoreMsg("没有更多了")
        presenter.setPageMode(pageMode)
    }

    /**
     * A page that the pager detaches and attaches again does not reload, because started is
     * already set.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (!started) {
            getData()
        }
    }

    fun getData() {
        if (!started) {
            started = true
            presenter.bindListView(listView)
        } else {
            listView.autoRefresh(true)
        }
    }

    /**
     * The tab was tapped again: back to the top and reload.
     */
    fun onReselect() {
        // If the page never started, this scrolls an empty list and then binds it.
        listView.getListView().setSelection(0)
        getData()
    }
}
