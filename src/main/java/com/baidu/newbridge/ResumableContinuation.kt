/*
 * Scoped coroutine base that forwards results to a wrapped continuation: directly on resume, or
 * through its interceptor on completion.
 */
package com.baidu.newbridge

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.intercepted

open class ResumableContinuation<T>(
    context: CoroutineContext,
    @JvmField val continuation: Continuation<T>
) : CoroutineDispatchBase<T>(context, true, true),
    CoroutineStackFrame {
    /**
     * Caller frame is the wrapped continuation when it implements CoroutineStackFrame, otherwise
     * null.
     */
    final override val callerFrame: CoroutineStackFrame?
        get() = continuation as? CoroutineStackFrame

    protected final override fun isScoped(): Boolean {
        return true
    }

    override fun afterResume(others: Any?) {
        continuation.resumeWith(wrapResult(others, continuation))
    }

    override fun afterCompletion(status: Any?) {
        launchResume(continuation.intercepted(), wrapResult(status, continuation))
    }
}
