/*
 * Abstraction through which callers obtain the CoroutineContext to run coroutines in.
 */
package com.baidu.newbridge

import kotlin.coroutines.CoroutineContext

interface CoroutineContextProvider {

    fun getCoroutineContext(): CoroutineContext
}
