/*
 * Lookups use the parameter's Class object as the key; any value may be null.
 */
package com.baidu.newbridge

/**
 * Answer to a list of requests run together: every parsed model keyed by its parameter class, or
 * the failure.
 */
interface ListResultCallback {
    fun onSuccess(results: Map<Class<*>, Any?>)

    fun onFailure(code: Int, msg: String?)
}
