/*
 * Builds one request context per call, joining a parameter object, an interceptor chain, an
 * optional loading dialog and a main-thread callback, and hands it to OkHttpManager. Every request
 * carries the tag current when it was built: the host context's string form, unless setTag
 * replaced it for later requests. buildRequest can also make a request without sending it, and the
 * list overload later sends several together.
 */
package com.baidu.newbridge.utils.net

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.baidu.crm.okhttp.OkHttpManager
import com.baidu.crm.okhttp.ProtocolModel
import com.baidu.crm.okhttp.ProtocolRegistry
import com.baidu.crm.okhttp.UrlModel
import com.baidu.newbridge.AiTask
import com.baidu.newbridge.ListResultCallback
import com.baidu.newbridge.MainThreadProgressListener
import com.baidu.newbridge.OKHttpConfig
import com.baidu.newbridge.ProgressListener
import com.baidu.newbridge.RequestConfig
import com.baidu.newbridge.RequestContext
import com.baidu.newbridge.RequestHandle
import com.baidu.newbridge.ResponseCallback
import com.baidu.newbridge.ResultMapCallback
import com.baidu.newbridge.activity.common.LoadingBaseActivity

/**
 * Base of the app's request classes. A subclass registers each parameter class with its path and
 * response model ([addProtocol] with [createUrlModel]); a call with a parameter object is then
 * sent through OkHttpManager and its interceptor chain, and answers the callback on the main
 * thread. Requests are tagged with the context they were made with.
 */
open class BaseNetRequest(context: Context?) {

    private val hostContext: Context? = context
    /**
     * A null context leaves the tag null until setTag is called.
     */
    private var requestTag: String? = context?.toString()

    fun setTag(tag: String?) {
        requestTag = tag
    }

    fun addProtocol(group: String?, paramClass: Class<*>, urlModel: UrlModel, responseClass: Class<*>?) {
        ProtocolRegistry.addProtocol(group, paramClass, urlModel, responseClass)
    }

    fun executeRequest(param: Any?, callback: ResponseCallback<*>?): RequestHandle {
        return executeRequest(param, RequestConfig(), callback)
    }

    fun executeRequest(param: Any?, showLoading: Boolean, callback: ResponseCallback<*>?): RequestHandle {
        val config = RequestConfig()
        config.showLoading = showLoading
        return executeRequest(param, config, callback)
    }

    fun executeRequest(param: Any?, config: RequestConfig?, callback: ResponseCallback<*>?): RequestHandle {
        val request = buildRequest(param, config, callback)
        // A null config or showLoading false sends without a dialog, and so does a host that is
        // not a LoadingBaseActivity.
        if (config != null && config.showLoading) {
            val activity = hostContext as? LoadingBaseActivity
            if (activity != null) {
                // Showing is posted to the main looper, so a call from another thread still shows
                // the dialog; dismissal is attached to the request's finish.
                MAIN.post { activity.showLoadingDialog() }
                request.setOnFinished { activity.dismissLoadingDialog() }
            }
        }
        OkHttpManager.getInstance().executeRequest(request)
        return request
    }

    /**
     * Builds the request without sending it; RequestContext.execute() or a list sends it.
     */
    @Suppress("UNCHECKED_CAST")
    fun buildRequest(param: Any?, config: RequestConfig?, callback: ResponseCallback<*>?): RequestContext {
        // A null config falls back to default settings, the same as the two-argument overload.
        val requestConfig = config ?: RequestConfig()
        val chain = OkHttpManager.getInstance().buildConfig()
        val task = AiTask()
        task.protocolModel = ProtocolModel(param)
        task.interceptorChain = chain
        // Without a callback, no progress listener is attached to the task.
        if (callback != null) {
            task.progressListener = MainThreadProgressListener(callback)
        }
        val okHttpConfig = OKHttpConfig(task, requestConfig)
        okHttpConfig.tag = requestTag
        // The config and the request context are linked both ways, and the config is set on the
        // same chain the context was made from.
        val request = RequestContext(chain)
        request.setTag(requestTag)
        request.setCallback(callback as ProgressListener<Any>?)
        okHttpConfig.requestContext = request
        chain.setConfig(okHttpConfig)
        return request
    }

    /**
     * Sends built requests together. The callback gets every answer keyed by its parameter class
     * once all are answered; with ignoreFailure a failure is reported only when all have finished.
     */
    fun executeRequest(requests: List<RequestHandle>, ignoreFailure: Boolean, callback: ResultMapCallback?) {
        // Only handles made by buildRequest (RequestContext) are sent; any other handle is skipped
        // without notice.
        val list = requests.filterIsInstance<RequestContext>()
        OkHttpManager.getInstance().executeList(list, ignoreFailure, object : ListResultCallback {
            override fun onSuccess(results: Map<Class<*>, Any?>) {
                // With a null callback the results are dropped.
                callback?.onResult(results)
            }

            override fun onFailure(code: Int, msg: String?) {
                callback?.onFail(code, msg)
            }
        })
    }

    companion object {
        private val MAIN = Handler(Looper.getMainLooper())

        /**
         * A path on the app backend; the host is the base URL in force when the request is sent.
         */
        @JvmStatic
        fun createUrlModel(path: String): UrlModel = UrlModel(path)
    }
}
