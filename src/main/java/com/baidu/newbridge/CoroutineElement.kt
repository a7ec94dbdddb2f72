/*
 * Extends ThreadContextElement with a context lookup by element and a clone returning the same
 * element type.
 */
package com.baidu.newbridge

import kotlinx.coroutines.ThreadContextElement
import kotlin.coroutines.CoroutineContext

interface CoroutineElement<S> : ThreadContextElement<S> {

    public fun getElement(element: CoroutineContext.Element): CoroutineContext?
    public fun clone(): CoroutineElement<S>
}
