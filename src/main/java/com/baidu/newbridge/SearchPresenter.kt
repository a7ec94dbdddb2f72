/*
 * Drives a square page's loading and search on behalf of a PageView. loadData sends the tab-list
 * and suggested-word requests together, and each answer goes through deliver, which turns a null
 * model into a load failure tagged with that model's class. startSearch installs a paged adapter
 * whose page requests read the keyword, sort and list type current at request time, and chain
 * pages through the base value of the previous page. The tabsLoading and tabsLoaded flags decide
 * whether loadData and refreshData send a request at all.
 */
package com.baidu.newbridge

import com.baidu.crm.customui.listview.page.PageListView
import com.baidu.newbridge.modules.square.adapter.SquareScriptAdapter
import com.baidu.newbridge.modules.square.model.SquareListModel
import com.baidu.newbridge.modules.square.model.SquareSearchSuggestModel
import com.baidu.newbridge.modules.square.model.SquareTabListModel
import com.baidu.newbridge.modules.square.model.tab.TabAgentItem
import kotlin.reflect.KClass

/**
 * Loads the square for a PageView: the category tabs and the suggested search word, and runs
 * searches into a paged list. Each result goes to the view's onSuccess; a failure names the
 * model class that failed.
 */
class SearchPresenter(private val view: PageView) {

    /**
     * Lazy, so the request object is built from the view's context on first use rather than at
     * construction.
     */
    private val request by lazy { SquareRequest(view.getViewContext()) }
    private var keyword: String? = null
    /**
     * Starts at relevance ranking; setSortType affects only page requests made after it.
     */
    private var sortType = SORT_SYNTHESIS
    private var listType = 0
    /**
     * Paging cursor: the base of the last page received, sent with the next page request, and
     * cleared on page 1.
     */
    private var searchBase: String? = null
    /**
     * True only once a non-null tab model has arrived; refreshData uses it to choose between a
     * full load and a suggest-only refresh.
     */
    private var tabsLoaded = false
    /**
     * Set while a tab request is out, so repeated loadData calls don't stack requests.
     */
    private var tabsLoading = false

    fun setKeyword(keyword: String?) {
        this.keyword = keyword
    }

    fun getKeyword(): String? = keyword

    /**
     * 1 ranks results by relevance, 2 by newest.
     */
    fun setSortType(sortType: Int) {
        this.sortType = sortType
    }

    /**
     * Which list runs the search (1 the search page); sent with each search.
     */
    fun setListType(listType: Int) {
        this.listType = listType
    }

    /**
     * The tabs and the suggested word; a load already running is not started again.
     */
    fun loadData() {
        // The early return also skips loadSuggest, so a second call during a tab load sends
        // nothing.
        if (tabsLoading) {
            return
        }
        tabsLoading = true
        request.getTabList(object : ResponseCallback<SquareTabListModel?>() {
            override fun onSuccess(data: SquareTabListModel?) {
                tabsLoading = false
                // A null model counts as not loaded, so the next refreshData repeats the full
                // load.
                tabsLoaded = data != null
                deliver(data, SquareTabListModel::class)
            }

            override fun onFail(errno: Int, errmsg: String?) {
                tabsLoading = false
                tabsLoaded = false
                view.onLoadFailed(errno, errmsg, SquareTabListModel::class)
            }
        })
        // Sent right after the tab request, without waiting for its answer.
        loadSuggest()
    }

    /**
     * Loads the square if its tabs have not arrived yet; otherwise refreshes the suggested word.
     */
    fun refreshData() {
        if (tabsLoaded) {
            loadSuggest()
        } else {
            loadData()
        }
    }

    private fun loadSuggest() {
        request.getSuggest(object : ResponseCallback<SquareSearchSuggestModel?>() {
            override fun onSuccess(data: SquareSearchSuggestModel?) {
                deliver(data, SquareSearchSuggestModel::class)
            }

            override fun onFail(errno: Int, errmsg: String?) {
                view.onLoadFailed(errno, errmsg, SquareSearchSuggestModel::class)
            }
        })
    }

    /**
     * Searches the current keyword with the current sort into listView, from its first page.
     */
    fun startSearch(listView: PageListView) {
        listView.setPageListAdapter(object : PageListAdapter<TabAgentItem> {
            override fun createAdapter(list: MutableList<TabAgentItem>): ListDataAdapter<TabAgentItem> {
                return SquareScriptAdapter(list, "search")
            }

            override fun loadPageData(page: Int, callback: PageDataCallback) {
                // Page 1 means a new search or a refresh, so the previous cursor must not be sent.
                if (page == 1) {
                    searchBase = null
                }
                request.search(keyword, sortType, listType, searchBase, object : ResponseCallback<SquareListModel?>() {
                    override fun onSuccess(data: SquareListModel?) {
                        if (data == null) {
                            // A null list becomes failure -1 through this object's own onFail, so
                            // both the list and the view hear of it.
                            onFail(-1, "服务异常")
                            return
                        }
                        // Kept for the next page: page 2 is requested with the base of page 1.
                        searchBase = data.base
                        callback.onSuccess(data)
                        // Only the first page reaches the view; later pages go to the list alone.
                        if (page == 1) {
                            view.onSuccess(data)
                        }
                    }

                    override fun onFail(errno: Int, errmsg: String?) {
                        callback.onFail(errno, errmsg)
                        view.onLoadFailed(errno, errmsg, SquareListModel::class)
                    }
                })
            }
        })
        listView.start()
    }

    private fun deliver(data: Any?, clazz: KClass<*>) {
        // Example: a null SquareSearchSuggestModel is reported as onLoadFailed(-1, fixed message,
        // SquareSearchSuggestModel::class).
        if (data == null) {
            view.onLoadFailed(-1, "服务异常", clazz)
        } else {
            view.onSuccess(data)
        }
    }

    companion object {
        /**
         * Sent as the sort argument of each search request.
         */
        const val SORT_SYNTHESIS = 1
        const val SORT_LATEST = 2
    }
}
