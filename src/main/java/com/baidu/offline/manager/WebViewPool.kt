/*
 * A single shared pool, locked on itself for every call, keeps at most one prepared web view.
 * prepare builds it on the application context; get hands it out once and rebinds its context to
 * the screen; reset destroys a returned view and prepares a replacement while preparing is on.
 */
package com.baidu.offline.manager

import android.content.Context
import android.content.MutableContextWrapper
import android.view.ViewGroup
import com.baidu.offline.view.OfflineWebView

/**
 * Hands out web views. With prepare, one web view is made ahead (on the application context) so
 * the next page opens faster; get gives it to the asking screen, and a fresh one is made when none
 * is prepared. A web view given back with reset is destroyed.
 */
class WebViewPool private constructor() {
    private var preWebView: OfflineWebView? = null
    private var prepareEnabled = false
    private var appContext: Context? = null

    @Synchronized
    fun prepare(context: Context) {
        prepareEnabled = true
        appContext = context.applicationContext
        // A second prepare keeps the existing web view.
        if (preWebView == null) {
            // Wrapping in MutableContextWrapper lets get later swap the context to the screen.
            preWebView = OfflineWebView(MutableContextWrapper(context.applicationContext))
        }
    }

    @Synchronized
    fun closePreWebView() {
        prepareEnabled = false
        preWebView?.destroy()
        preWebView = null
    }

    @Synchronized
    fun get(context: Context): OfflineWebView {
        val webView = preWebView
        if (webView != null) {
            // Clearing the slot first means the same view is never handed out twice; no
            // replacement is made until reset or prepare runs again.
            preWebView = null
            (webView.context as MutableContextWrapper).baseContext = context
            return webView
        }
        return OfflineWebView(MutableContextWrapper(context))
    }

    /**
     * Takes the web view off its screen and destroys it; a new one is prepared when preparing is
     * on.
     */
    @Synchronized
    fun reset(webView: OfflineWebView?) {
        if (webView != null) {
            (webView.parent as? ViewGroup)?.removeView(webView)
            webView.stopLoading()
            webView.destroy()
        }
        val context = appContext
        // closePreWebView turns preparing off, so after it reset destroys without preparing.
        if (prepareEnabled && context != null && preWebView == null) {
            preWebView = OfflineWebView(MutableContextWrapper(context))
        }
    }

    companion object {
        private val instance = WebViewPool()

        @JvmStatic
        fun getInstance(): WebViewPool {
            return instance
        }
    }
}
