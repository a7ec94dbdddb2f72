/*
 * A single shared CookieJar keyed by name@domain+path, held in memory under the instance lock.
 * Every read and write first calls load, which merges the stored cookies once a context exists;
 * until then everything stays in memory and load is tried again on each call. Expired cookies are
 * dropped when they are saved or when a request is matched.
 */
package com.baidu.newbridge

import android.content.Context
import com.baidu.crm.okhttp.OkHttpManager
import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

/**
 * Cookies of all clients. Cookies with an expiry are kept in SharedPreferences once OkHttpManager
 * has a context, so they outlive the process; session cookies stay in memory.
 */
class PersistentCookieJar private constructor() : CookieJar {

    private val cookies = LinkedHashMap<String, Cookie>()
    /**
     * Becomes true only after a load that found prefs; cookies saved to memory before then win
     * over stored ones with the same key.
     */
    private var loaded = false

    @Synchronized
    override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
        load()
        val prefs = prefs()?.edit()
        for (cookie in cookies) {
            val key = key(cookie)
            // A cookie that arrives already expired deletes its key from both memory and storage.
            if (cookie.expiresAt < System.currentTimeMillis()) {
                this.cookies.remove(key)
                prefs?.remove(key)
            } else {
                this.cookies[key] = cookie
                if (cookie.persistent) {
                    prefs?.putString(key, cookie.toString())
                } else {
                    // A session cookie that replaces a persistent one also removes the stored
                    // copy.
                    prefs?.remove(key)
                }
            }
        }
        prefs?.apply()
    }

    @Synchronized
    override fun loadForRequest(url: HttpUrl): List<Cookie> {
        load()
        val now = System.currentTimeMillis()
        val result = ArrayList<Cookie>()
        val iterator = cookies.entries.iterator()
        while (iterator.hasNext()) {
            val cookie = iterator.next().value
            if (cookie.expiresAt < now) {
                iterator.remove()
            } else if (cookie.matches(url)) {
                result.add(cookie)
            }
        }
        return result
    }

    @Synchronized
    fun clear() {
        cookies.clear()
        // loaded stays true, so the wiped store is not read again.
        prefs()?.edit()?.clear()?.apply()
    }

    private fun load() {
        if (loaded) {
            return
        }
        val prefs = prefs() ?: return
        loaded = true
        for ((key, value) in prefs.all) {
            val domain = key.substringAfter('@').substringBefore('/')
            val url = ("https://$domain/").toHttpUrlOrNull() ?: continue
            val cookie = Cookie.parse(url, value as? String ?: continue) ?: continue
            if (!cookies.containsKey(key)) {
                cookies[key] = cookie
            }
        }
    }

    private fun prefs() = OkHttpManager.getInstance().getContext()
        ?.getSharedPreferences("okhttp_cookies", Context.MODE_PRIVATE)

    private fun key(cookie: Cookie): String = cookie.name + "@" + cookie.domain + cookie.path

    companion object {
        private val instance = PersistentCookieJar()

        @JvmStatic
        fun getInstance(): PersistentCookieJar = instance
    }
}
