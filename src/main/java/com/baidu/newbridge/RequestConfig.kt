/*
 * A plain holder read by the interceptors; nothing here checks values, so each step reads its own
 * fields. Most settings are public vars, while headers, timeout, period and cacheFirst go through
 * methods.
 */
package com.baidu.newbridge

/**
 * How one request is sent and answered. The defaults give a signed form POST to the app backend
 * that shows its errors and no loading dialog.
 */
open class RequestConfig {

    private val headers: MutableMap<String, String> = LinkedHashMap()
    private var timeout = 0L
    private var period = 0L
    private var cacheFirst = false

    /** Show the page's loading dialog while the request runs. */
    var showLoading = false

    /** Show the error message as a toast when the request fails. */
    var isShowErrors = true

    /** Send to the app's unified base URL rather than to the host the protocol was registered with. */
    var isChangedUnionUrl = true

    /** Build the URL as UrlConstants.BASE_URL + path. */
    var useLocalUrl = false

    /** POST bodies carry the sign of their sorted fields. */
    var encodeSigned = false

    /** Sign the body when it goes to the app backend (see SignInterceptor). */
    var sign = true

    /** Keep the call in the request cache while in flight: the same request made meanwhile shares its answer. */
    var useCache = false

    /** A request equal to one already in flight waits for that one's result instead of calling. */
    var isGrouped = false

    /** Whether RequestHandle.cancel() and cancel by tag may stop it. */
    var cancellable = true

    /** Answer as a server-sent event stream. */
    var isSse = false

    /** An SSE address to connect to directly instead of the protocol's URL. */
    var sseUrl: String? = null

    /** The answer is passed on no sooner than this long (ms) after the call started. */
    var delayMillis = 0L

    /** Wait (ms) before the request starts. */
    var delayTime = 0L

    /** Wait (ms) of a DelayedRefresh step before the answer is passed on. */
    var delay = 0L

    /** How many times a call that came back unreadable is sent again. */
    var retryCount = 0

    /**
     * Returns the live map itself, typed read-only, not a copy.
     */
    fun getHeaders(): Map<String, String> = headers

    fun addHeader(name: String, value: String) {
        // Headers keep the order they were added in, and adding a name again replaces its value.
        headers[name] = value
    }

    /**
     * Sends the body as JSON instead of a form.
     */
    fun setJsonBody(json: Boolean) {
        if (json) {
            // Overwrites any Content-Type set through addHeader. Turning JSON off removes that
            // header whatever set it, so the body goes as a form again.
            headers["Content-Type"] = JSON_CONTENT_TYPE
        } else {
            headers.remove("Content-Type")
        }
    }

    /** Timeout (ms) of this call; 0 keeps the client's. */
    fun getTimeout(): Long = timeout

    fun setTimeout(timeout: Long) {
        this.timeout = timeout
    }

    /** Repeat interval (ms): the request runs again this long after each answer; 0 runs once. */
    fun getPeriod(): Long = period

    fun setPeriod(period: Long) {
        this.period = period
    }

    /**
     * Reads useCache; there is no separate field for it.
     */
    fun shouldCache(): Boolean = useCache

    /**
     * Takes a result already in the request cache before calling; the cache is looked up for every
     * request, so this is kept with the request only.
     */
    fun setCacheFirst(cacheFirst: Boolean) {
        this.cacheFirst = cacheFirst
    }

    fun isCacheFirst(): Boolean = cacheFirst

    fun setShowError(showError: Boolean) {
        // Same as assigning isShowErrors; RewriteApi uses it to keep failures off the screen.
        isShowErrors = showError
    }

    companion object {
        /**
         * The value setJsonBody puts under Content-Type.
         */
        const val JSON_CONTENT_TYPE = "application/json;charset=utf-8"
    }
}
