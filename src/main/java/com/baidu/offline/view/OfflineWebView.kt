/*
 * loadUrl is the single decision point: a url whose host is the doMain domain or one of its
 * subdomains, with package html present, is rendered from that html under the url as base, and
 * everything else goes to loadFromNetwork. openLocalPage records which path ran, and
 * onOfflinePageError uses it so that only a failing offline page counts a failure and falls back
 * to the network.
 */
package com.baidu.offline.view

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.webkit.WebSettings
import android.webkit.WebView
import com.baidu.offline.listener.OfflineWebViewListener
import com.baidu.offline.manager.OfflineHtmlCheckManager

/**
 * A WebView that opens the pages of the offline package's domain from the package kept by
 * OfflineHtmlCheckManager, and every other page (or that domain when no package is loaded, or
 * when the offline page fails) from the network. The listener is told which of the two opened.
 */
class OfflineWebView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : WebView(context, attrs) {

    private var listener: OfflineWebViewListener? = null
    private var h5UrlHeader: Map<String, String>? = null
    private var requestUrlHeader: Map<String, String>? = null
    private var appCachePath: String? = null
    /**
     * True only between an offline load and the next network load.
     */
    private var openLocalPage = false

    init {
        // JavaScript and DOM storage are enabled, and LOAD_DEFAULT follows the normal HTTP caching
        // rules.
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        settings.cacheMode = WebSettings.LOAD_DEFAULT
    }

    fun setListener(listener: OfflineWebViewListener?) {
        this.listener = listener
    }

    fun setUserAgent(userAgent: String?) {
        settings.userAgentString = userAgent
    }

    /**
     * Headers sent with the pages this view loads; null sends none.
     */
    fun setH5UrlHeader(headers: Map<String, String>?) {
        h5UrlHeader = headers
    }

    /**
     * Headers for the offline package's update check (OfflineHtmlCheckManager.check).
     */
    fun setRequestUrlHeader(headers: Map<String, String>?) {
        requestUrlHeader = headers
    }

    fun getRequestUrlHeader(): Map<String, String>? {
        return requestUrlHeader
    }

    /**
     * WebView dropped its AppCache; pages are cached by the HTTP cache, and the path is only
     * kept.
     */
    fun setAppCachePath(path: String?) {
        appCachePath = path
    }

    fun setDebug(debug: Boolean) {
        setWebContentsDebuggingEnabled(debug)
    }

    /**
     * Whether the page shown came from the offline package.
     */
    fun getOpenLocalPage(): Boolean {
        return openLocalPage
    }

    override fun loadUrl(url: String) {
        val manager = OfflineHtmlCheckManager.getInstance(context)
        val html = manager.htmlString
        if (isOfflineDomain(manager, url) && !html.isNullOrEmpty()) {
            openLocalPage = true
            // Using the url as both base and history url keeps relative links and the back list
            // pointing at the real address.
            loadDataWithBaseURL(url, html, "text/html", "utf-8", url)
            listener?.offlinePageOpen(url)
            return
        }
        loadFromNetwork(url)
    }

    /**
     * The offline page failed to show: it is loaded from the network instead.
     */
    fun onOfflinePageError(url: String?) {
        // Errors of network pages are ignored; since loadFromNetwork clears openLocalPage, a
        // failing fallback is neither counted nor retried.
        if (!openLocalPage) {
            return
        }
        val manager = OfflineHtmlCheckManager.getInstance(context)
        manager.openPageFailCount++
        listener?.offlinePageError()
        if (!url.isNullOrEmpty()) {
            loadFromNetwork(url)
        }
    }

    private fun loadFromNetwork(url: String) {
        openLocalPage = false
        val headers = h5UrlHeader
        // An empty header map is sent as no headers, through the one-argument load.
        if (headers.isNullOrEmpty()) {
            // super skips this class's loadUrl, so the offline check is not run again.
            super.loadUrl(url)
        } else {
            super.loadUrl(url, headers)
        }
        listener?.netPageOpen()
    }

    private fun isOfflineDomain(manager: OfflineHtmlCheckManager, url: String): Boolean {
        val domain = manager.doMain
        if (domain.isNullOrEmpty()) {
            return false
        }
        val host = Uri.parse(url).host ?: return false
        // The leading dot matches whole labels only: with domain example.com, m.example.com
        // matches and badexample.com does not.
        return host == domain || host.endsWith(".$domain")
    }
}
