@file:OptIn(kotlinx.coroutines.InternalCoroutinesApi::class)

package com.baidu.newbridge

import kotlinx.coroutines.Job
import java.util.concurrent.CancellationException
import kotlin.coroutines.CoroutineContext

/**
 * Does nothing when the context holds no Job.
 */
fun CoroutineContext.cancelCoroutine(cause: CancellationException? = null) {
    this[Job]?.cancel(cause)
}

/**
 * Throws [CancellationException] if the [coroutine] is [not active][Job.isActive].
 */
fun Job.ensureActive() {
    // The thrown exception comes from the coroutine itself, so its cause is the one given at
    // cancellation.
    if (!isActive) throw getCancellationException()
}

/**
 * Throws [CancellationException] if the [Job] in this context is [not active][Job.isActive].
 * Do nothing if there is no [Job] in this context.
 *
 * @see ensureActive
 */
fun CoroutineContext.ensureActive() {
    this[Job]?.ensureActive()
}
