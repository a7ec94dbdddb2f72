/*
 * Bridges a loader built on ListLoadListener to PageDataCallback: loadPageData passes the page
 * number to loadData and relays success or failure unchanged.
 */
package com.baidu.newbridge

/**
 * A paged list source that loads pages through a ListLoadListener; the page result is passed on
 * to the list view's callback.
 */
interface PageListAdapterProvider<T> : PageListAdapter<T> {

    fun loadData(page: Int, listener: ListLoadListener)

    override fun createAdapter(list: MutableList<T>): BaseListAdapter<T>

    override fun loadPageData(page: Int, callback: PageDataCallback) {
        loadData(page, object : ListLoadListener {
            override fun onSuccess(data: PageData<*>?) {
                callback.onSuccess(data)
            }

            override fun onFail(errno: Int, msg: String?) {
                // The single message, null included, becomes the only vararg element.
                callback.onFail(errno, msg)
            }
        })
    }
}
