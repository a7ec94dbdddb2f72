/*
 * Defines a CancellationException that carries the cancelled Job, marked @Transient so
 * serialization leaves it out.
 */
package com.baidu.newbridge

import kotlinx.coroutines.Job
import java.util.concurrent.CancellationException

class CoroutineCancellationException(
    message: String?,
    @JvmField @Transient val coroutine: Job?
) : CancellationException(message) {

    constructor(message: String?) : this(message, null)

    /**
     * The copy keeps the same Job, turns a null message into an empty one and records this
     * exception as its cause.
     */
    fun createCopy(): CoroutineCancellationException =
        CoroutineCancellationException(message ?: "", coroutine).also { it.initCause(this) }
}
