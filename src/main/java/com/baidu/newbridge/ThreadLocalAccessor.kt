/*
 * Coroutine context element that reads and writes a per-context value of type S.
 */
package com.baidu.newbridge

import kotlin.coroutines.CoroutineContext

interface ThreadLocalAccessor<S> : CoroutineContext.Element {

    fun setValue(context: CoroutineContext, value: S)

    fun getValue(context: CoroutineContext): S
}
