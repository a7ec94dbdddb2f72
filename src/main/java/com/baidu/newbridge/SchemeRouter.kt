/*
 * handleScheme turns a parsed URI into a RouteRequest for ActivityLauncher, or opens web links in
 * the browser. openScheme is the same call with web fallback always on.
 */
package com.baidu.newbridge

import android.content.Context
import android.net.Uri

/**
 * Opens app links of the form yuexia://module/page?key=value as routes: the host is the route's
 * module, the path its page and the query its parameters.
 */
class SchemeRouter {

    /**
     * Pages call this through the JS bridge: an app link opens its route, and with webFallback a
     * web link opens in the in-app browser. False when nothing was opened.
     */
    fun handleScheme(context: Context, url: String?, webFallback: Boolean): Boolean {
        if (url.isNullOrEmpty()) {
            return false
        }
        val uri = Uri.parse(url)
        if (SCHEME.equals(uri.scheme, true)) {
            val module = uri.host
            if (module.isNullOrEmpty()) {
                return false
            }
            val request = RouteRequest(module)
            val page = uri.path?.trim('/')
            if (!page.isNullOrEmpty()) {
                request.setPage(page)
            }
            for (name in uri.queryParameterNames) {
                // A name repeated in the query keeps only its first value.
                request.addParams(name, uri.getQueryParameter(name))
            }
            return ActivityLauncher.start(context, request)
        }
        if (webFallback && ("http".equals(uri.scheme, true) || "https".equals(uri.scheme, true))) {
            BrowserLauncher.openUrl(context, url, null)
            // Returns true once the browser is asked, whatever it then does.
            return true
        }
        return false
    }

    fun openScheme(context: Context, url: String?): Boolean {
        return handleScheme(context, url, true)
    }

    companion object {
        const val SCHEME = "yuexia"
    }
}
