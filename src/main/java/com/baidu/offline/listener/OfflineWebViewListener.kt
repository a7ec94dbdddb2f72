/*
 * Callbacks reporting whether a page opened offline, failed offline, or opened from the network.
 */
package com.baidu.offline.listener

interface OfflineWebViewListener {
    fun offlinePageOpen(url: String)

    fun offlinePageError()

    fun netPageOpen()
}
