/*
 * Declares every call a home presenter makes on its screen, with no behaviour of its own: a
 * Context source, loading and content toggles, two failure reports, feed list updates and a
 * refresh pair.
 */
package com.baidu.newbridge

import android.content.Context
import com.baidu.newbridge.modules.main.main.home.model.list.ScriptListItemModel

/**
 * What HomePresenter drives on the home page: the loading states and the feed list.
 */
interface HomeView {
    fun getViewContext(): Context

    fun showLoading()

    fun hideLoading()

    fun showContent()

    fun reloadData()

    /**
     * A load failed with errorNo and showStr.
     */
    fun onError(errorNo: Int, showStr: String)

    /**
     * The feed could not be shown (failed or empty); errorMsg says why.
     */
    fun onDataLoaded(errorMsg: String)

    /**
     * The feed changed. isLoadingData is true when list was replaced from its start; otherwise
     * size items were appended at startValue. list is the same instance on every call.
     */
    fun updateList(
        isLoadingData: Boolean,
        list: List<ScriptListItemModel>,
        startValue: Int,
        size: Int,
        hasContentPreference: Boolean,
    )

    /**
     * onPullRefresh and stopRefresh are separate members; nothing here ties one call to the other.
     */
    fun onPullRefresh()

    fun stopRefresh()
}
