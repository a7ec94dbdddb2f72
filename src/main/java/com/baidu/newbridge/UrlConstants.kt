/*
 * One shared instance holds the scheme switch. BASE_URL recomputes the address on every read, from
 * baseUrl, then the system property, then the default, and then applies the scheme fixed by the
 * last refresh().
 */
package com.baidu.newbridge

/**
 * The app backend's base URL. It is a setting: `System.getProperty("yuexia.baseUrl")`, by default
 * the app's own host; tests and the start point it at the local backend stand-in. An address set
 * through [baseUrl] (OkHttpManager.setBaseUrl) takes its place, and [setHttps] switches the scheme.
 */
class UrlConstants private constructor() {

    /**
     * Pending scheme choice; null means the scheme is left alone.
     */
    private var https: Boolean? = null
    /**
     * The choice that currentBaseUrl applies, copied from https by refresh(); it is null until the
     * first refresh.
     */
    private var appliedHttps: Boolean? = null

    /**
     * Scheme switch, applied from the next [refresh] on; until then the scheme stays as it was.
     */
    fun setHttps(https: Boolean) {
        this.https = https
    }

    fun refresh() {
        appliedHttps = https
    }

    private fun currentBaseUrl(): String {
        // trimEnd removes every trailing slash, so a value ending in "//" loses both slashes.
        val url = (baseUrl ?: System.getProperty("yuexia.baseUrl", DEFAULT_BASE_URL)).trimEnd('/')
        return when {
            appliedHttps == true && url.startsWith("http://") -> "https://" + url.substring("http://".length)
            appliedHttps == false && url.startsWith("https://") -> "http://" + url.substring("https://".length)
            else -> url
        }
    }

    companion object {
        const val DEFAULT_BASE_URL = "https://app.example"

        private val instance = UrlConstants()

        /**
         * An explicit base URL; null means the setting.
         */
        var baseUrl: String? = null

        /**
         * The base URL without a trailing slash, e.g. "http://127.0.0.1:8080".
         */
        val BASE_URL: String
            get() = instance.currentBaseUrl()

        /**
         * Lets Java callers write UrlConstants.getInstance() without going through Companion.
         */
        @JvmStatic
        fun getInstance(): UrlConstants = instance
    }
}
