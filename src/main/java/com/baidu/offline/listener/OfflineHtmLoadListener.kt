/*
 * Callbacks for offline HTML: cached page content loaded, or a new package downloaded.
 */
package com.baidu.offline.listener

import com.baidu.offline.model.OfflineDataModel

interface OfflineHtmLoadListener {
    fun loadCache(html: String)

    fun download(model: OfflineDataModel)
}
