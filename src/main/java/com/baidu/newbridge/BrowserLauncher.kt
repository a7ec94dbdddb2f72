/*
 * Builds a RouteRequest for the web route with the page address and display options as extras and
 * starts it through ActivityLauncher. openUrl sends schemes other than http and https to the
 * system with ACTION_VIEW instead.
 */
package com.baidu.newbridge

import android.content.Context
import android.content.Intent
import android.net.Uri

/**
 * Opens web pages in the in-app browser (route "web", WebViewActivity hosting WebViewFragment).
 */
object BrowserLauncher {

    /**
     * Opens url with a fixed title.
     */
    @JvmStatic
    fun open(context: Context, url: String?, title: String?) {
        val request = RouteRequest("web")
        request.addParams("INTENT_URL", url)
        // A null or empty title adds no INTENT_TITLE extra at all.
        if (!title.isNullOrEmpty()) {
            request.addParams("INTENT_TITLE", title)
        }
        ActivityLauncher.start(context, request)
    }

    /**
     * Opens url as the config says; without a title bar the page's own title is not shown.
     */
    @JvmStatic
    fun open(context: Context, url: String?, config: WebViewConfig) {
        val request = RouteRequest("web")
        request.addParams("INTENT_URL", url)
        // The extra is the negation: showTitle true sends INTENT_HIND_TITLEBAR false.
        request.addParams("INTENT_HIND_TITLEBAR", !config.showTitle)
        request.addParams("INTENT_HIDE_SHARE", config.hideShare)
        request.addParams("INTENT_SHOW_LOADING", config.showLoading)
        ActivityLauncher.start(context, request)
    }

    /**
     * Opens a link from a page: http(s) in the in-app browser with the given title, any other
     * scheme by the app the system picks for it.
     */
    @JvmStatic
    fun openUrl(context: Context, url: String?, title: String?) {
        if (url.isNullOrEmpty()) {
            return
        }
        // The scheme check ignores case, so an uppercase HTTPS link still opens in the app; a link
        // with no scheme gives null and goes to ACTION_VIEW.
        val scheme = Uri.parse(url).scheme
        if ("http".equals(scheme, true) || "https".equals(scheme, true)) {
            open(context, url, title)
            return
        }
        try {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
            if (context !is android.app.Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
