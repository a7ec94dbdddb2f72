/*
 * Shared named marker objects for null, uninitialized and done states, exposed as static fields.
 */
package com.baidu.newbridge

object Sentinels {
    @JvmField
    val NULL: SentinelSymbol = SentinelSymbol("NULL")

    @JvmField
    val UNINITIALIZED: SentinelSymbol = SentinelSymbol("UNINITIALIZED")

    @JvmField
    val DONE: SentinelSymbol = SentinelSymbol("DONE")
}
