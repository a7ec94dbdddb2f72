/*
 * The bound lets an implementation narrow the fetch state it accepts, and the alias keeps the
 * Fresco package name out of callers.
 */
package com.baidu.newbridge

/**
 * The state of one image fetch, as Fresco's producers keep it.
 */
typealias FetchState = com.facebook.imagepipeline.producers.FetchState

/**
 * Decides whether a fetch state is handled by this strategy.
 */
interface FetchStrategy<FETCH_STATE : FetchState?> {
    fun shouldHandle(fetchState: FETCH_STATE): Boolean
}
