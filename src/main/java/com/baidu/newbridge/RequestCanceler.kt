/*
 * Holds the chain and two flags. The OkHttp call is looked up through the chain's config each
 * time, so it is null until the chain has made one.
 */
package com.baidu.newbridge

import okhttp3.Call

/**
 * Stops a request's chain and its call.
 */
open class RequestCanceler(private val chain: InterceptorChain?) : RequestHandle {

    @Volatile
    private var cancelled = false

    @Volatile
    protected var answered = false

    fun getChain(): InterceptorChain? = chain

    protected fun getOkHttpConfig(): OKHttpConfig? = chain?.getConfig() as? OKHttpConfig

    fun getCall(): Call? = getOkHttpConfig()?.task?.call

    /**
     * A missing config counts as cancellable; only an explicit false turns cancelling off.
     */
    fun isCancellable(): Boolean = getOkHttpConfig()?.requestConfig?.cancellable != false

    fun isCancelled(): Boolean = cancelled || getCall()?.isCanceled() == true

    override fun isDone(): Boolean = answered || isCancelled()

    /**
     * Does nothing for a request whose RequestConfig.cancellable is off.
     */
    override fun cancel() {
        if (!isCancellable()) {
            return
        }
        // The flag is set first, so isCancelled is true even before any call exists.
        cancelled = true
        chain?.stop()
        getCall()?.cancel()
    }
}
