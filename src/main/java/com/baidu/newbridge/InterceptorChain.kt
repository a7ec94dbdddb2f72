/*
 * Steps are advanced by index. proceed scans forward for the first non-null step whose shouldLoad
 * accepts the data, attaches the chain and index to it and returns, leaving that step to continue
 * the chain. Request chains can also rerun from their OkHttpRequest step or resume after it. A
 * volatile stopped flag, checked by proceed and fail, lets stop end a run.
 */
package com.baidu.newbridge

import android.os.Handler
import android.os.Looper

/**
 * Runs its steps in order, each one going on to the next (see [BaseInterceptor]). Steps set to null
 * are passed over. A chain built by OkHttpManager.buildConfig sends one request: its config is the
 * request's OKHttpConfig, and past the last step the request's callback is answered. Any other
 * chain reports to its [LoadListener]: onSuccess with the data the last step gave, or onFail with
 * the error a step failed with.
 */
class InterceptorChain {

    private val steps: MutableList<BaseInterceptor?> = ArrayList()
    private var config: Any? = null
    private var produceData: Any? = null
    private var listener: LoadListener? = null

    /**
     * Volatile, so a stop called from another thread is seen by the next proceed or fail.
     */
    @Volatile
    private var stopped = false

    val interceptors: List<BaseInterceptor?>
        get() = steps

    fun addInterceptor(interceptor: BaseInterceptor?) {
        steps.add(interceptor)
    }

    fun addStep(step: BaseInterceptor?) {
        addInterceptor(step)
    }

    /**
     * Replaces an existing slot; setting null keeps the slot, so later steps keep their indices.
     */
    fun setInterceptor(index: Int, interceptor: BaseInterceptor?) {
        steps[index] = interceptor
    }

    fun getConfig(): Any? = config

    fun setConfig(config: Any?) {
        this.config = config
    }

    fun getProduceData(): Any? = produceData

    fun setProduceData(produceData: Any?) {
        this.produceData = produceData
    }

    fun setListener(listener: LoadListener?) {
        this.listener = listener
    }

    fun start() {
        execute()
    }

    /**
     * Runs the chain from its first step. A request waits its RequestConfig.delayTime first.
     */
    fun execute() {
        // Clearing the flag lets a stopped chain run again from the start.
        stopped = false
        val config = config
        if (config is OKHttpConfig) {
            config.reset()
            val delay = config.requestConfig.delayTime
            if (delay > 0) {
                // The delayed start runs on the main thread. A stop during the delay keeps it from
                // running, since proceed checks the flag.
                MAIN.postDelayed({ proceed(0, config) }, delay)
                return
            }
        }
        proceed(0, config)
    }

    /**
     * Stops the chain: no step runs and nothing is reported any more.
     */
    fun stop() {
        stopped = true
    }

    fun isStopped(): Boolean = stopped

    internal fun proceed(index: Int, data: Any?) {
        if (stopped) {
            return
        }
        var i = index
        while (i < steps.size) {
            val step = steps[i]
            // Declined steps are skipped like null ones: with [A, null, B] and A declining, B runs
            // at index 2.
            if (step != null && step.shouldLoad(data)) {
                step.attach(this, i, data)
                step.execute(data)
                return
            }
            i++
        }
        // Past the last step, or when there are no steps, the chain completes with the latest
        // data.
        complete(data)
    }

    /**
     * Goes on after the request step (OkHttpRequest) with the request's config.
     */
    fun resumeAfterRequest() {
        // Without an OkHttpRequest step the index is steps.size, so the chain completes at once.
        val index = steps.indexOfFirst { it is OkHttpRequest }
        proceed(if (index < 0) steps.size else index + 1, config)
    }

    /**
     * Sends the request again: runs the chain from its request step.
     */
    internal fun repeatRequest() {
        val index = steps.indexOfFirst { it is OkHttpRequest }
        proceed(if (index < 0) steps.size else index, config)
    }

    fun fail(error: Any?) {
        if (stopped) {
            return
        }
        val config = config
        if (config is OKHttpConfig) {
            // When config has no error yet, an Int error such as 404 becomes the code, with
            // message "服务异常". A String such as "timeout" gives code -1 and that text as the
            // message.
            if (!config.hasError()) {
                config.errorCode = error as? Int ?: -1
                config.errorMessage = error as? String ?: (error as? Throwable)?.message ?: "服务异常"
            }
            config.requestContext?.deliver(config)
        } else {
            // Marking the chain stopped makes onFail the last report; later proceed and fail calls
            // return at once.
            stopped = true
            listener?.onFail(error)
        }
    }

    private fun complete(data: Any?) {
        val config = config
        if (config is OKHttpConfig) {
            config.requestContext?.deliver(config)
        } else {
            listener?.onSuccess(data)
        }
    }

    companion object {
        private val MAIN = Handler(Looper.getMainLooper())
    }
}
