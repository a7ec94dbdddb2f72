/*
 * Every page request, the first page and later ones alike, goes straight to onRefresh with the
 * list view's own callback.
 */
package com.baidu.newbridge

/**
 * A paged list source that answers the list view's page requests in onRefresh.
 */
interface PageListDataSource<T> : PageListAdapter<T> {

    fun onRefresh(page: Int, callback: PageDataCallback)

    override fun createAdapter(list: MutableList<T>): BaseListAdapter<T>

    override fun loadPageData(page: Int, callback: PageDataCallback) {
        onRefresh(page, callback)
    }
}
