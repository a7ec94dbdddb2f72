/*
 * onFail has an empty default, so an implementer that does not override it ignores failures.
 */
package com.baidu.newbridge

/**
 * Result of several requests run together: each reply keyed by its param class (null when that
 * request gave no data). onFail reports the first failure.
 */
interface ResultMapCallback {
    fun onResult(map: Map<Class<*>, Any?>?)

    fun onFail(errno: Int, errMsg: String?) {}
}
