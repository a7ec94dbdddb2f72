/*
 * Two request paths share one list: load replaces it and loadMore appends to it. load first
 * cancels any pending request of either kind, so the latest reload wins. loadMore refuses to start
 * while a reload or another page is pending. Both send base, the current list and the teen-mode
 * flag, and only load passes firstAgentId.
 */
package com.baidu.newbridge

import android.os.Handler
import android.os.Looper
import com.baidu.newbridge.modules.main.main.home.model.list.ScriptListItemModel
import com.baidu.newbridge.modules.main.main.home.model.list.ScriptListModel

/**
 * Loads the home feed for HomeView. The list is kept here and handed to the view on every
 * change; a reload replaces it, reaching the last items loads the next page. Each request sends
 * the show info of the items seen so far and the strategy marker (base) of the last reply.
 */
class HomePresenter(private val view: HomeView) {

    private val request = HomeFeedRequest(view.getViewContext())
    private val dataList = ArrayList<ScriptListItemModel>()
    /**
     * The strategy marker from the last reply that had items; it is sent back unchanged until such
     * a reply replaces it.
     */
    private var base: String? = null
    /**
     * The handle of the pending reload, or null; loadMore checks it so it stays out of a reload's
     * way.
     */
    private var loadingHandle: RequestHandle? = null
    /**
     * Set while a next-page request is pending, so scrolling past the threshold again sends only
     * one request.
     */
    private var loadingMore = false
    private var loadMoreHandle: RequestHandle? = null

    /**
     * The agent to show first on the next reload (from an intent, the clipboard or a preference
     * change); cleared once a reload has used it.
     */
    var firstAgentId: String? = null
        private set

    init {
        // The first load waits until the view has finished its own set-up.
        Handler(Looper.getMainLooper()).post {
            view.showLoading()
            load()
        }
    }

    fun selectAgent(agentId: String?) {
        firstAgentId = agentId
    }

    fun loadData() {
        loadData(false)
    }

    /**
     * Reloads the feed from its start; showDialog covers the current list with the loading view
     * while it loads.
     */
    fun loadData(showDialog: Boolean) {
        if (showDialog) {
            view.showLoading()
        }
        load()
    }

    /**
     * Retry after the error page.
     */
    fun reload() {
        view.showLoading()
        load()
    }

    /**
     * After a login the feed is loaded again, keeping the script at position first.
     */
    fun onRecover(position: Int) {
        if (position in dataList.indices) {
            firstAgentId = dataList[position].agentId
        }
        load()
    }

    fun onPageSelected(position: Int) {
        // Two items before the end the next page is fetched.
        if (dataList.isNotEmpty() && position >= dataList.size - PRELOAD_DISTANCE) {
            loadMore()
        }
    }

    /**
     * The first screen is showing: the user has passed the privacy guide, which is recorded once.
     */
    fun onGuideDismissed() {
        // The flag is stored right after the request is sent, whatever its outcome, so the request
        // goes out at most once while the preference holds.
        if (!PrefUtil.getBoolean(KEY_SIGN_PRIVACY, false)) {
            request.requestSignPrivacy()
            PrefUtil.putBoolean(KEY_SIGN_PRIVACY, true)
        }
    }

    private fun loadMore() {
        if (loadingHandle != null || loadingMore) {
            return
        }
        loadingMore = true
        loadMoreHandle = request.requestHomeFeed(base, null, dataList, TeenModeManager.isTeenMode(),
            object : ResponseCallback<ScriptListModel?>() {
                override fun onSuccess(data: ScriptListModel?) {
                    loadingMore = false
                    val items = data?.list
                    // loadingMore is already cleared, so a later scroll can try again; an empty
                    // page leaves base and the list as they were.
                    if (items.isNullOrEmpty()) {
                        return
                    }
                    base = data.base
                    // The old size is the insert offset; for example, 10 old items and 5 new ones
                    // give updateList(false, list, 10, 5, ...).
                    val start = dataList.size
                    dataList.addAll(items)
                    view.updateList(false, dataList, start, items.size, hasContentPreference())
                }

                override fun onFail(errno: Int, errmsg: String?) {
                    loadingMore = false
                }
            })
    }

    private fun load() {
        // Pending requests of both kinds are cancelled, and the load-more flag cleared, before the
        // new reload's handle is stored.
        loadingHandle?.cancel()
        loadMoreHandle?.cancel()
        loadMoreHandle = null
        loadingMore = false
        // The current list still goes out on a reload, so the request carries what has been shown
        // even though the reply replaces it.
        loadingHandle = request.requestHomeFeed(base, firstAgentId, dataList, TeenModeManager.isTeenMode(),
            object : ResponseCallback<ScriptListModel?>() {
                override fun onSuccess(data: ScriptListModel?) {
                    loadingHandle = null
                    val items = data?.list
                    // An empty reply keeps the current list and base, and the empty message
                    // appears only when nothing is on screen.
                    if (items.isNullOrEmpty()) {
                        view.stopRefresh()
                        if (dataList.isEmpty()) {
                            view.onDataLoaded("暂无内容，请稍后再试")
                        }
                        return
                    }
                    base = data.base
                    // Cleared only on a reply with items, so after a failed or empty reload the
                    // same agent is requested again.
                    firstAgentId = null
                    dataList.clear()
                    dataList.addAll(items)
                    view.updateList(true, dataList, 0, dataList.size, hasContentPreference())
                }

                override fun onFail(errno: Int, errmsg: String?) {
                    loadingHandle = null
                    val msg = errmsg ?: "网络异常，请稍后再试"
                    view.onError(errno, msg)
                    // With nothing on screen the error page offers a retry.
                    if (dataList.isEmpty()) {
                        view.onDataLoaded(msg)
                    } else {
                        view.showContent()
                    }
                }
            })
    }

    private fun hasContentPreference(): Boolean {
        // Read afresh on every update, so a change to the preference shows with the next list
        // change.
        return PrefUtil.getBoolean("KEY_CONTENT_PREFERENCE_SELECT", false)
    }

    companion object {
        private const val PRELOAD_DISTANCE = 2
        private const val KEY_SIGN_PRIVACY = "KEY_SIGN_PRIVACY"
    }
}
