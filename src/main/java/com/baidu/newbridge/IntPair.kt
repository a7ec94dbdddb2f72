/*
 * Immutable holder, visible only inside its module, for two Int values named first and second.
 */
package com.baidu.newbridge

internal class IntPair(val first: Int, val second: Int)
