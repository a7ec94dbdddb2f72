/*
 * Shows one category tab as a refreshable, paged list of scripts. Each reply carries a text cursor
 * that is used to request the next page. onViewCreated gives the PageListView an adapter whose
 * loadPageData asks SquareRequest for the tab's scripts with the cursor in base, stores the new
 * cursor, and hands the page to the list callback. setTabName and setPageView should be called
 * before the view is created, because the tab name is read on every load.
 */
package com.baidu.newbridge.modules.square.fragement

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.baidu.crm.customui.listview.page.PageListView
import com.baidu.newbridge.ListDataAdapter
import com.baidu.newbridge.PageDataCallback
import com.baidu.newbridge.PageListAdapter
import com.baidu.newbridge.PageView
import com.baidu.newbridge.ResponseCallback
import com.baidu.newbridge.SquareRequest
import com.baidu.newbridge.modules.square.adapter.SquareScriptAdapter
import com.baidu.newbridge.modules.square.model.SquareListModel
import com.baidu.newbridge.modules.square.model.tab.TabAgentItem
import com.baidu.yuexia.R

/**
 * A category tab of the square: its scripts, paged by cursor. The first page's result (or
 * failure) is also reported to the square page.
 */
class SquareFragment : Fragment() {

    private var pageView: PageView? = null
    private var tabName: String? = null
    /**
     * Cursor for the next request. Null means start from the first page, and each successful reply
     * replaces it with its own base.
     */
    private var base: String? = null

    fun setPageView(pageView: PageView) {
        this.pageView = pageView
    }

    fun setTabName(tabName: String) {
        this.tabName = tabName
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_square_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val listView = view.findViewById<PageListView>(R.id.listView)
        // One request object serves every page load of this view.
        val request = SquareRequest(requireContext())
        listView.setEnableRefresh(true)
        listView.setPageListAdapter(object : PageListAdapter<TabAgentItem> {
            override fun createAdapter(list: MutableList<TabAgentItem>): ListDataAdapter<TabAgentItem> {
                // A null tab name gives the adapter an empty string.
                return SquareScriptAdapter(list, tabName ?: "")
            }

            override fun loadPageData(page: Int, callback: PageDataCallback) {
                // Page 1 starts the list over, so the old cursor is dropped and the server is
                // asked for the first page again.
                if (page == 1) {
                    base = null
                }
                request.getTabScripts(tabName, base, object : ResponseCallback<SquareListModel?>() {
                    override fun onSuccess(data: SquareListModel?) {
                        if (data == null) {
                            // A reply with no body counts as a failure with code -1, so on page 1
                            // it also reaches the square page.
                            onFail(-1, "服务异常")
                            return
                        }
                        base = data.base
                        callback.onSuccess(data)
                        // Only the first page is reported to the square page; later pages go to
                        // the list alone.
                        if (page == 1) {
                            pageView?.onSuccess(data)
                        }
                    }

                    override fun onFail(errno: Int, errmsg: String?) {
                        callback.onFail(errno, errmsg)
                        if (page == 1) {
                            pageView?.onLoadFailed(errno, errmsg, SquareListModel::class)
                        }
                    }
                })
            }
        })
        // Called last, once the adapter that supplies both the item views and the loader is in
        // place.
        listView.start()
    }
}
