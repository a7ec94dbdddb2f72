@file:OptIn(kotlinx.coroutines.InternalCoroutinesApi::class)

package com.baidu.newbridge

import java.util.concurrent.CancellationException
import kotlin.coroutines.CoroutineContext

/**
 * Does nothing when the context holds no Coroutine.
 */
fun CoroutineContext.cancelCoroutine(cause: CancellationException? = null) {
    this[Coroutine]?.cancel(cause)
}

/**
 * Throws [CancellationException] if the [coroutine] is [not active][Coroutine.isActive].
 */
fun Coroutine.ensureActive() {
    // The thrown exception comes from the coroutine itself, so its cause is the one given at
    // cancellation.
    if (!isActive) throw getCancellationException()
}

/**
 * Throws [CancellationException] if the [Coroutine] in this context is [not active][Coroutine.isActive].
 * Do nothing if there is no [Coroutine] in this context.
 *
 * @see ensureActive
 */
fun CoroutineContext.ensureActive() {
    this[Coroutine]?.ensureActive()
}
