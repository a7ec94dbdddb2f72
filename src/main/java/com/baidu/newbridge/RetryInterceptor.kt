/*
 * Runs after the answer. It either resends by asking the chain to repeat the request step, or
 * passes the outcome on with next(). The retry count lives in the config, so it survives the
 * repeat.
 */
package com.baidu.newbridge

import com.baidu.crm.okhttp.OkHttpManager

/**
 * Sends a request again, up to RequestConfig.retryCount times, when its answer could not be used
 * and the failure is not final. A failed call is final (the request step removes this step then);
 * streams and downloads are never sent again.
 */
class RetryInterceptor : BaseInterceptor() {

    override fun execute(`object`: Any?) {
        val config = getData() as OKHttpConfig
        val requestConfig = config.requestConfig
        val chain = getChain()
        if (chain != null && config.hasError() && !config.skipRetry && !requestConfig.isSse
            && config.task.requestType != RequestType.DOWNLOAD
            && config.retries < requestConfig.retryCount
        ) {
            config.retries = config.retries + 1
            config.clearOutcome()
            // The request step must not find this request waiting on itself.
            val key = config.cacheKey
            var waiting: List<OKHttpConfig>? = null
            if (key != null) {
                // Removed only when the entry is this same config, so another request under the
                // same key keeps its place.
                if (OkHttpManager.getRequestCache()[key] === config) {
                    OkHttpManager.getRequestCache().remove(key)
                }
                waiting = OkHttpManager.getGroupedRequests().remove(key)
            }
            chain.repeatRequest()
            // Requests that were waiting go back under the key, merged with any that joined during
            // the resend, each only once.
            if (key != null && waiting != null) {
                val list = OkHttpManager.getGroupedRequests()[key] ?: ArrayList()
                for (item in waiting) {
                    if (!list.contains(item)) {
                        list.add(item)
                    }
                }
                OkHttpManager.getGroupedRequests()[key] = list
            }
            // Returning without next() keeps this failed outcome from going further down the
            // chain.
            return
        }
        next()
    }
}
