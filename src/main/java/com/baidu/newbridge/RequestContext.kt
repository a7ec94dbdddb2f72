/*
 * Wraps an InterceptorChain, which calls deliver each time it has an outcome: once for a plain
 * request, or once per event for a stream. deliver copies what it needs and moves to the main
 * thread. Cancellation is checked there, so a cancel made after the chain finished but before the
 * post ran still silences the answer. With a period, the same chain runs again after each answer
 * until it is cancelled.
 */
package com.baidu.newbridge

import android.os.Handler
import android.os.Looper
import com.baidu.crm.okhttp.OkHttpManager
import com.baidu.crm.okhttp.ProtocolModel

/**
 * One request as the caller holds it: its chain, its callback and tag, and listeners told of every
 * answer. Its chain reports here; the answer reaches the callback on the main thread, unless the
 * request was cancelled.
 */
class RequestContext(chain: InterceptorChain?) : RequestCanceler(chain) {

    interface Listener {
        fun onSuccess(data: Any?, config: OKHttpConfig)

        fun onError(code: Int, msg: String?, config: OKHttpConfig)
    }

    @Volatile
    private var callback: ProgressListener<Any>? = null
    private var tag: String? = null
    private val listeners: MutableList<Listener> = ArrayList()
    private var onFinished: (() -> Unit)? = null

    fun getCallback(): ProgressListener<Any>? = callback

    fun setCallback(callback: ProgressListener<Any>?) {
        this.callback = callback
    }

    fun getTag(): String? = tag

    fun setTag(tag: String?) {
        this.tag = tag
    }

    fun getListeners(): List<Listener>? = listeners

    fun addListener(listener: Listener) {
        listeners.add(listener)
    }

    fun getProtocolModel(): ProtocolModel? = getOkHttpConfig()?.task?.protocolModel

    /**
     * Runs once when the request is answered (not for each event of a stream).
     */
    fun setOnFinished(onFinished: (() -> Unit)?) {
        this.onFinished = onFinished
    }

    /**
     * Sends a request that was only built.
     */
    fun execute() {
        OkHttpManager.getInstance().executeRequest(this)
    }

    internal fun deliver(config: OKHttpConfig) {
        // a stream's next event may change the config before this runs: take its values now
        val payload = config.payload
        val responseType = config.responseType
        // Copied so the list given to onProgress does not change as later events arrive.
        val events = ArrayList(config.events)
        // Only an SSE step that has finished, with neither success nor an error, counts as an
        // event; any other delivery is the answer.
        val isEvent = config.requestConfig.isSse && config.finished && !config.success && !config.hasError()
        MAIN.post { deliverOnMain(config, isEvent, payload, responseType, events) }
    }

    private fun deliverOnMain(config: OKHttpConfig, isEvent: Boolean, payload: Any?, responseType: String?, events: ArrayList<Any?>) {
        if (isCancelled()) {
            return
        }
        val requestConfig = config.requestConfig
        val callback = callback
        if (isEvent) {
            // One event of a stream: the stream goes on.
            callback?.onProgress(payload, responseType, events)
            return
        }
        // Set before the callbacks so isDone is already true inside onSuccess or onFail.
        answered = true
        onFinished?.invoke()
        if (config.hasError()) {
            callback?.onFail(config.errorCode, config.errorMessage)
        } else {
            callback?.onSuccess(payload)
        }
        val period = requestConfig.getPeriod()
        // Requests marked isInList never repeat. For example, a period of 5000 runs the chain
        // again 5 s after each answer, and a cancel stops the loop at the next check.
        if (period > 0 && !config.isInList) {
            MAIN.postDelayed({
                if (!isCancelled()) {
                    // Cleared so isDone reads false while the repeat is running.
                    answered = false
                    getChain()?.execute()
                }
            }, period)
        }
    }

    companion object {
        private val MAIN = Handler(Looper.getMainLooper())
    }
}

/**
 * Passes a transfer's progress to a callback on the main thread.
 */
internal class MainThreadProgressListener(private val target: ProgressListener<*>) : ProgressListener<Any>() {

    /**
     * Only transfer progress is forwarded; the wrapper's other callbacks are the empty defaults
     * and never reach target.
     */
    override fun onProgress(total: Long, current: Long, percent: Int) {
        MAIN.post { target.onProgress(total, current, percent) }
    }

    companion object {
        private val MAIN = Handler(Looper.getMainLooper())
    }
}
