/*
 * One step of an interceptor chain that works on the OKHttpConfig held as chain data. For a
 * successful download it sets the payload to the written file. It then releases the request-cache
 * entry and gathers every config waiting on the same call. Finally it copies this outcome to each
 * of them and always passes control on with next().
 */
package com.baidu.newbridge

import com.baidu.crm.okhttp.OkHttpManager
import com.baidu.newbridge.utils.net.DownParams
import java.io.File

/**
 * Closes a request's task once it is answered: a download's answer is the file it wrote; the
 * answer goes to the requests that waited on the same call (grouped, or joined while it was in
 * flight), and a request kept in the request cache leaves it, so later requests call afresh.
 * A request answered from the cache skips this step (the request step removes it).
 */
class DownloadTaskInterceptor : BaseInterceptor() {

    override fun execute(`object`: Any?) {
        val config = getData() as OKHttpConfig
        val task = config.task
        val requestConfig = config.requestConfig
        if (task.requestType == RequestType.DOWNLOAD && !config.hasError()) {
            val param = task.protocolModel?.param
            if (param is DownParams) {
                config.payload = File(param.downLoadFilePath, param.downLoadFileName)
            }
        }
        // An SSE call that finished without success and without an error is treated as a stream
        // event rather than a final answer; it skips the cache release and the sharing.
        val streamEvent = requestConfig.isSse && config.finished && !config.success && !config.hasError()
        if (!streamEvent) {
            val key = config.cacheKey
            if (requestConfig.shouldCache() && key != null) {
                config.isCached = !config.hasError()
                // The entry is removed only while the cache still maps the key to this very
                // config, so a newer request under the same key stays in place.
                if (OkHttpManager.getRequestCache()[key] === config) {
                    OkHttpManager.getRequestCache().remove(key)
                }
            }
            val waiting = ArrayList<OKHttpConfig>()
            if (key != null && requestConfig.isGrouped) {
                OkHttpManager.getGroupedRequests().remove(key)?.let { waiting.addAll(it) }
            }
            waiting.addAll(task.finish(config))
            for (other in waiting) {
                // The config that produced the outcome is skipped, so it never shares the outcome
                // with itself.
                if (other !== config) {
                    config.shareOutcomeWith(other)
                }
            }
        }
        next()
    }
}
