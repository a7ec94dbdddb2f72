/*
 * Assembles header maps for the embedded web view and keeps signature values in a private
 * preferences file. getRequestHeaders can add those values only after handleSignedUrl has stored
 * them; until then only the app headers go out. Both builders start from appHeaders, which reads
 * the device id, version and login state at call time.
 */
package com.baidu.newbridge

import android.content.Context
import android.net.Uri

/**
 * Headers the in-app web view sends. A page of the app backend that ends a signed flow hands its
 * signature over in the url (p_sign, p_signature, p_timestamp, p_tk); handleSignedUrl keeps them
 * and later requests to the backend carry them.
 */
object HeaderUtils {
    private const val PREF_NAME = "web_signed_url"
    private val SIGN_KEYS = arrayOf("p_sign", "p_signature", "p_timestamp", "p_tk")

    /**
     * Headers for the pages themselves: the common app headers.
     */
    @JvmStatic
    fun getH5Headers(): MutableMap<String, String> {
        val headers = LinkedHashMap<String, String>()
        headers["Accept"] = "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8"
        headers["X-Requested-With"] = AppContext.get().packageName
        headers.putAll(appHeaders())
        return headers
    }

    /**
     * Headers for requests a page makes: the app headers and the kept signature, for the app
     * backend only; other hosts get none.
     */
    @JvmStatic
    fun getRequestHeaders(url: String?): MutableMap<String, String> {
        val headers = LinkedHashMap<String, String>()
        // A plain prefix test: the url must begin with the exact base url string, so a null url
        // returns an empty map.
        if (url == null || !url.startsWith(ApiConfig.getBaseUrl())) {
            return headers
        }
        headers.putAll(appHeaders())
        val prefs = AppContext.get().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
        for (key in SIGN_KEYS) {
            // Keys that were never stored, or were stored empty, are left out.
            val value = prefs.getString(key, null)
            if (!value.isNullOrEmpty()) {
                headers[key] = value
            }
        }
        return headers
    }

    @JvmStatic
    fun handleSignedUrl(url: String?) {
        if (url.isNullOrEmpty()) {
            return
        }
        val uri = Uri.parse(url)
        val editor = AppContext.get().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit()
        for (key in SIGN_KEYS) {
            val value = uri.getQueryParameter(key)
            // Only keys present in this url overwrite stored values, and absent keys keep their
            // earlier value; apply writes in the background.
            if (value != null) {
                editor.putString(key, value)
            }
        }
        editor.apply()
    }

    private fun appHeaders(): Map<String, String> {
        val headers = LinkedHashMap<String, String>()
        headers["cuid"] = DeviceIdUtil.getCuid()
        headers["appVersion"] = AppVersion.versionName()
        headers["os"] = "android"
        // For a logged-out user the uid header is left out entirely rather than sent empty.
        if (AccountManager.getInstance().isLogin()) {
            headers["uid"] = AccountManager.getInstance().getUid().toString()
        }
        return headers
    }
}
