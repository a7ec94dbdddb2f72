/*
 * Keeps one step's place in an InterceptorChain: attach records the chain, the step's index and
 * its input, and every way of going on asks that chain to run the step at index + 1. next, proceed
 * and finish pass on the input unchanged, finishWith passes on replacement data, and fail hands
 * the error to the chain instead. A step that never calls any of these leaves the chain waiting.
 */
package com.baidu.newbridge

/**
 * One step of an [InterceptorChain]. [execute] does the step's work and then goes on: [next] with
 * the data it was given, [finishWith] with new data, or [fail] to end the chain with an error. A
 * step may go on later and from another thread, and a step that streams goes on once per piece.
 * The plain BaseInterceptor only goes on.
 */
open class BaseInterceptor {

    @Volatile
    private var chain: InterceptorChain? = null
    private var index = 0
    @Volatile
    private var input: Any? = null

    /**
     * Must run before execute; until then chain is null and every go-on call silently does
     * nothing.
     */
    internal fun attach(chain: InterceptorChain, index: Int, input: Any?) {
        this.chain = chain
        this.index = index
        this.input = input
    }

    open fun execute(`object`: Any?) {
        next()
    }

    /**
     * False skips this step; the data goes on to the next one.
     */
    open fun shouldLoad(data: Any?): Boolean {
        return true
    }

    /**
     * The data this step was given.
     */
    fun getData(): Any? = input

    /**
     * The chain's config (for a request, its OKHttpConfig).
     */
    fun getConfig(): Any? = chain?.getConfig()

    fun getProduceData(): Any? = chain?.getProduceData()

    fun getChain(): InterceptorChain? = chain

    /**
     * With index 2 this calls proceed(3, input), so the next step receives exactly what this one
     * received.
     */
    fun next() {
        chain?.proceed(index + 1, input)
    }

    fun proceed() {
        next()
    }

    fun finish() {
        next()
    }

    fun finishWith(result: Any?) {
        chain?.proceed(index + 1, result)
    }

    fun fail(error: Any?) {
        chain?.fail(error)
    }
}
