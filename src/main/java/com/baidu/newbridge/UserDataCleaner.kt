/*
 * Runs the cleanup in a fixed order: passport logout, the app's persistent cookie jar, the WebView
 * cookie store, then the saved preference file. It returns without waiting for the cookie removal
 * or the preference write to finish.
 */
package com.baidu.newbridge

import android.content.Context
import android.webkit.CookieManager
import com.baidu.sapi2.SapiAccountManager

/**
 * Removes what the signed-out user left behind: the passport session, the app's and the web
 * pages' cookies and the web signature kept by HeaderUtils.
 */
object UserDataCleaner {
    @JvmStatic
    fun clear() {
        SapiAccountManager.getInstance().logout()
        PersistentCookieJar.getInstance().clear()
        // A failure of the WebView cookie store is only printed, so the preference file is still
        // cleared.
        try {
            CookieManager.getInstance().removeAllCookies(null)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        AppContext.get().getSharedPreferences("web_signed_url", Context.MODE_PRIVATE)
            .edit().clear().apply()
    }
}
