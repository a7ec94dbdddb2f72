/*
 * Holds the shared OkHttp clients and runs requests through an interceptor chain. Callers set SSL,
 * the base URL and the error text through the chainable setters, call init, and later ask for the
 * main, default or long client. The SSL setting must come first, because every client is built
 * only once. executeRequest and executeList read the OKHttpConfig from each request's chain,
 * record the request under its tag for cancelByTag, wrap its callback so that results also reach
 * the request context's listeners, and then run the chain. configMap and groupedConfigs live in
 * the companion object, so all instances share them.
 */
package com.baidu.crm.okhttp

import android.content.Context
import android.text.TextUtils
import com.baidu.newbridge.AppUtils
import com.baidu.newbridge.BaseInterceptor
import com.baidu.newbridge.CollectionUtil
import com.baidu.newbridge.ConfigInterceptor
import com.baidu.newbridge.DownloadTaskInterceptor
import com.baidu.newbridge.ErrorInterceptor
import com.baidu.newbridge.HeaderInterceptor
import com.baidu.newbridge.InitCallback
import com.baidu.newbridge.InterceptorChain
import com.baidu.newbridge.ListResultCallback
import com.baidu.newbridge.LoggingInterceptor
import com.baidu.newbridge.OKHttpConfig
import com.baidu.newbridge.OkHttpRequest
import com.baidu.newbridge.PersistentCookieJar
import com.baidu.newbridge.ProgressListener
import com.baidu.newbridge.ProtocolInterceptor
import com.baidu.newbridge.RequestCanceler
import com.baidu.newbridge.RequestContext
import com.baidu.newbridge.RetryInterceptor
import com.baidu.newbridge.SignInterceptor
import com.baidu.newbridge.SslUtils
import com.baidu.newbridge.UrlConstants
import okhttp3.OkHttpClient
import java.util.concurrent.TimeUnit

class OkHttpManager {

    /**
     * Set only by init, and only when the package check passes; otherwise it stays null.
     */
    private var context: Context? = null
    /**
     * Stays null until init passes its package check, so getClient can return null.
     */
    private var client: OkHttpClient? = null
    /**
     * Built lazily on first request and then reused, so later setter calls do not change it.
     */
    private var defaultClient: OkHttpClient? = null
    private var longClient: OkHttpClient? = null
    private var sslEnabled: Boolean = false

    /**
     * Timeouts are in milliseconds: 30 * 1000L is 30,000 ms. getDefaultClient doubles them to
     * 60,000 ms.
     */
    private var connectTimeout = 30 * 1000L
    private var readTimeout = 30 * 1000L
    private var writeTimeout = 30 * 1000L
    private var callTimeout = 30 * 1000L

    /**
     * Maps each tag to the request contexts registered under it. registerRequest fills it and
     * cancelByTag drains it.
     */
    private val requestsByTag: MutableMap<String, MutableList<RequestContext>> = mutableMapOf()

    /**
     * buildConfig appends these after all the built-in interceptors.
     */
    private val interceptors: MutableList<InitCallback> = mutableListOf()

    /**
     * Writes the companion field, so the new text applies to every instance.
     */
    fun setNetworkErrorMessage(text: String): OkHttpManager {
        Companion.networkErrorMessage = text
        return this
    }

    fun init(context: Context) {

        // Builds the client only when the context's package equals AppUtils.currentPackageName();
        // otherwise init does nothing.
        if (context.packageName == AppUtils.currentPackageName()) {
            this.context = context
            var builder = OkHttpClient.Builder()
                .connectTimeout(connectTimeout, TimeUnit.MILLISECONDS)
                .readTimeout(readTimeout, TimeUnit.MILLISECONDS)
                .writeTimeout(writeTimeout, TimeUnit.MILLISECONDS)
                .addInterceptor(HeaderInterceptor())
                .addInterceptor(LoggingInterceptor())
                .cookieJar(PersistentCookieJar.getInstance())

            if (sslEnabled) {
                builder.sslSocketFactory(SslUtils.getSslSocketFactory(), SslUtils.getTrustManager())
            }

            client = builder.build()
            // Raises OkHttp's default limit of 5 concurrent requests per host to 10.
            client?.dispatcher?.maxRequestsPerHost = 10
        }

    }

    /**
     * Cancels each request under the tag that is cancellable, has a call, and is not already
     * cancelled. The tag's whole list is then dropped, including requests that could not be
     * cancelled. An empty or null tag skips this step, but configMap is cleared on every call.
     */
    fun cancelByTag(tag: String?) {
        if (!TextUtils.isEmpty(tag)) {
            val list = requestsByTag[tag!!]
            list?.forEach {
                if (it.isCancellable() && it.getCall() != null && !it.getCall()!!.isCanceled()) {
                    it.getCall()?.cancel()
                }
            }
            requestsByTag.remove(tag)
        }
        configMap.clear()
    }

    fun getContext(): Context? {
        return context
    }

    /**
     * Uses the same interceptors and cookie jar as the main client with doubled timeouts, for
     * example 30,000 * 2 = 60,000 ms.
     */
    fun getDefaultClient(): OkHttpClient {
        if (defaultClient != null) {
            return defaultClient!!
        }

        defaultClient = OkHttpClient.Builder()
            .connectTimeout(connectTimeout * 2, TimeUnit.MILLISECONDS)
            .readTimeout(readTimeout * 2, TimeUnit.MILLISECONDS)
            .writeTimeout(writeTimeout * 2, TimeUnit.MILLISECONDS)
            .addInterceptor(HeaderInterceptor())
            .addInterceptor(LoggingInterceptor())
            .cookieJar(PersistentCookieJar.getInstance())
            .apply {
                if (sslEnabled) {
                    sslSocketFactory(SslUtils.getSslSocketFactory(), SslUtils.getTrustManager())
                }
            }
            .build()

        defaultClient?.dispatcher?.maxRequestsPerHost = 10
        return defaultClient!!
    }

    fun getClient(): OkHttpClient? {
        return client
    }

    /**
     * Timeouts are 10 * 60 = 600 minutes, which is ten hours. Unlike the other clients, this one
     * adds no header or logging interceptor and keeps the default per-host limit.
     */
    fun getLongClient(): OkHttpClient {
        if (longClient != null) {
            return longClient!!
        }
        longClient = OkHttpClient.Builder()
            .connectTimeout(10 * 60, TimeUnit.MINUTES)
            .readTimeout(10 * 60, TimeUnit.MINUTES)
            .writeTimeout(10 * 60, TimeUnit.MINUTES)
            .cookieJar(PersistentCookieJar.getInstance())
            .apply {
                if (sslEnabled) {
                    sslSocketFactory(SslUtils.getSslSocketFactory(), SslUtils.getTrustManager())
                }
            }
            .build()

        return longClient!!
    }

    /**
     * Returns a new chain on each call, with the built-in interceptors added in this fixed order
     * and any custom ones last.
     */
    fun buildConfig(): InterceptorChain {
        val chain = InterceptorChain()
        chain.addInterceptor(BaseInterceptor())
        chain.addInterceptor(ProtocolInterceptor())
        chain.addInterceptor(SignInterceptor())
        chain.addInterceptor(OkHttpRequest())
        val configInterceptor = ConfigInterceptor()
        configInterceptor.setEnabled(true)
        chain.addInterceptor(configInterceptor)
        chain.addInterceptor(RetryInterceptor())
        chain.addInterceptor(ErrorInterceptor())
        chain.addInterceptor(DownloadTaskInterceptor())

        interceptors.forEach {
            chain.addInterceptor(it)
        }

        return chain
    }

    /**
     * Runs each request's chain and counts answers: a success or a failure each adds one while
     * allow is true. For example, with 3 requests and ignoreFailure false, if the second to answer
     * fails, the listener gets onFailure(-1, msg) at count 2 and allow becomes false, so the third
     * answer reaches only its own callback. With ignoreFailure true, a failure that arrives as the
     * third answer triggers both onFailure and onSuccess, the latter only if some result was
     * stored.
     */
    fun executeList(requests: List<RequestContext>, ignoreFailure: Boolean, listener: ListResultCallback?) {
        var successCount = 0
        var allow = true
        val successResultMap: MutableMap<Class<*>, Any?> = mutableMapOf()
        requests.forEach { canceler ->
            if (successCount == requests.size || !allow) {
                return@forEach
            }

            val config = canceler.getChain()?.getConfig() as OKHttpConfig
            config.setInList(true)
            val requestConfig = config.getRequestConfig()
            // Throws for a delayed or periodic request, after the earlier requests in the list
            // have already been started.
            if (requestConfig.delayTime != 0L) {
                throw IllegalArgumentException("in list request the delayTime must be  0")
            }
            if (requestConfig.getPeriod() != 0L) {
                throw IllegalArgumentException("in list request the period must be  0")
            }

            registerRequest(config)

            val progressListener = canceler.getCallback()
            val listListener = object : ProgressListener<Any>() {
                override fun onFail(code: Int, msg: String?) {
                    super.onFail(code, msg)
                    progressListener?.onFail(code, msg)
                    if (!allow) {
                        return
                    }
                    // Failures count toward the same total, so the batch completes only when every
                    // request has answered.
                    successCount++
                    notifyFailure(ignoreFailure, successCount, requests, listener, msg)
                    notifySuccess(successCount, requests, successResultMap, listener)
                    if (!ignoreFailure && allow) {
                        allow = false
                    }
                    notifyErrorListeners(code, msg, config)
                }

                override fun onSuccess(data: Any?) {
                    progressListener?.onSuccess(data)
                    if (!allow) {
                        return
                    }
                    successCount++
                    if (canceler.getProtocolModel()?.param != null) {
                        val param = canceler.getProtocolModel()!!.param!!
                        successResultMap[param.javaClass] = data
                    }
                    notifySuccess(successCount, requests, successResultMap, listener)
                    notifySuccessListeners(data, config)
                }

            }
            // Installs the wrapper on the config's request context, while the original callback is
            // still called first inside it.
            config.getRequestContext().setCallback(listListener)
            onRequestQueued()

            canceler.getChain()?.execute()
        }
    }

    fun executeRequest(request: RequestCanceler) {
        val config = request.getChain()?.getConfig() as OKHttpConfig
        registerRequest(config)
        attachCallback(config)
        onRequestQueued()

        request.getChain()?.execute()

    }

    /**
     * The wrapper passes each event to the user callback first and then to the context listeners.
     * Progress events go only to the user callback. Both onData and onSuccess notify the success
     * listeners, so a request that delivers both notifies them twice.
     */
    private fun attachCallback(config: OKHttpConfig) {
        val userCallback = config.getRequestContext().getCallback()
        val wrappedCallback = object : ProgressListener<Any>() {
            override fun onProgress(progress: Any?, key: String?, data: List<Any?>?) {
                userCallback?.onProgress(progress, key, data)
            }

            override fun onFail(code: Int, msg: String?) {
                super.onFail(code, msg)
                userCallback?.onFail(code, msg)
                notifyErrorListeners(code, msg, config)
            }

            override fun onData(data: Any?) {
                super.onData(data)
                userCallback?.onData(data)
                notifySuccessListeners(data, config)
            }

            override fun onSuccess(data: Any?) {
                userCallback?.onSuccess(data)
                notifySuccessListeners(data, config)
            }
        }
        config.getRequestContext().setCallback(wrappedCallback)
    }


    /**
     * A request with an empty tag is not tracked and cannot be cancelled by tag. A request
     * registered twice appears twice in the list.
     */
    private fun registerRequest(config: OKHttpConfig) {
        val requestContext = config.getRequestContext()
        val tag = requestContext.getTag()
        if (!TextUtils.isEmpty(tag)) {
            val list = requestsByTag[tag] ?: mutableListOf()
            list.add(requestContext)
            requestsByTag[tag!!] = list
        }
    }

    private fun onRequestQueued() {
    }

    /**
     * Returns early when there is no listener, or when ignoreFailure is true and not every request
     * has answered yet. With ignoreFailure false, each counted failure is reported, always with
     * code -1.
     */
    private fun notifyFailure(ignoreFailure: Boolean, successCount: Int, chains: List<RequestContext>, listener: ListResultCallback?, remind: String?) {
        if ((ignoreFailure && successCount != chains.size) || listener == null) {
            return
        }
        listener.onFailure(-1, remind)
    }

    /**
     * Fires only when every request has answered and at least one result was stored.
     */
    private fun notifySuccess(successCount: Int, chains: List<RequestContext>, results: Map<Class<*>, Any?>, listener: ListResultCallback?) {
        if (successCount != chains.size) {
            return
        }
        if (!results.isEmpty()) {
            listener?.onSuccess(results)
        }
    }

    /**
     * An Error thrown by a listener is caught and dropped, and the listeners after it are skipped.
     * Exceptions are not caught and reach the caller.
     */
    private fun notifyErrorListeners(code: Int, msg: String?, config: OKHttpConfig) {
        try {
            val requestContext = config.getRequestContext()
            if (!CollectionUtil.isEmpty(requestContext?.getListeners())) {
                config.getRequestContext().getListeners()!!.forEach {
                    it.onError(code, msg, config)
                }
            }
        } catch (e: Error) {
        }
    }

    private fun notifySuccessListeners(data: Any?, config: OKHttpConfig) {
        try {
            val requestContext = config.getRequestContext()
            if (!CollectionUtil.isEmpty(requestContext?.getListeners())) {
                config.getRequestContext().getListeners()!!.forEach {
                    it.onSuccess(data, config)
                }
            }
        } catch (e: Error) {
        }
    }

    /**
     * Also switches UrlConstants to https and refreshes it. The change reaches only clients that
     * have not been built yet.
     */
    fun setSslEnabled(ssl: Boolean): OkHttpManager {
        sslEnabled = ssl
        UrlConstants.getInstance().setHttps(ssl)
        UrlConstants.getInstance().refresh() // 刷新配置
        return this
    }

    /**
     * Sets UrlConstants.baseUrl directly, without calling refresh.
     */
    fun setBaseUrl(baseUrl: String): OkHttpManager {
        UrlConstants.baseUrl = baseUrl
        return this
    }

    companion object {

        @Volatile
        private var instance: OkHttpManager? = null
        private var networkErrorMessage = "当前没有网络连接，请连接后重试";

        /**
         * Shared by every instance and emptied on each cancelByTag call.
         */
        val configMap: MutableMap<String, OKHttpConfig> = mutableMapOf()
        val groupedConfigs: MutableMap<String, MutableList<OKHttpConfig>> = mutableMapOf()

        fun getInstance(): OkHttpManager {
            if (instance == null) {
                synchronized(this) {
                    if (instance == null) {
                        instance = OkHttpManager()
                    }
                }
            }
            return instance!!
        }

        fun getNetworkErrorMessage(): String {
            return networkErrorMessage
        }

        /**
         * Returns the live map rather than a copy, so any change a caller makes is seen
         * everywhere.
         */
        fun getRequestCache(): MutableMap<String, OKHttpConfig> = configMap

        fun getGroupedRequests(): MutableMap<String, MutableList<OKHttpConfig>> = groupedConfigs
    }
}
