/*
 * Routes main-frame load errors of an OfflineWebView to its onOfflinePageError, which falls back
 * to the network only for offline pages.
 */
package com.baidu.offline.view

import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * The client an OfflineWebView needs: when the page it opened from the offline package fails,
 * the page is loaded from the network instead.
 */
open class OfflineWebViewClient : WebViewClient() {

    override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
        super.onReceivedError(view, request, error)
        // Failed images, scripts and other sub-resources leave the page as it is.
        if (request != null && request.isForMainFrame && view is OfflineWebView) {
            view.onOfflinePageError(request.url?.toString())
        }
    }
}
