/*
 * Implementations change the given object itself, since process returns nothing.
 */
package com.baidu.newbridge

/**
 * Post-processes the data a request returned, in place.
 */
interface Processor {
    fun process(any: Any)
}
