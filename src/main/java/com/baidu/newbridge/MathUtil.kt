/*
 * Float min and max by a single comparison; on a tie both return b.
 */
package com.baidu.newbridge

object MathUtil {
    @JvmStatic
    fun min(a: Float, b: Float): Float = if (a < b) a else b

    @JvmStatic
    fun max(a: Float, b: Float): Float = if (a > b) a else b
}
