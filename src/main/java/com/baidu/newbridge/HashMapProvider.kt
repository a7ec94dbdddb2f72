/*
 * Implementations may return null when the page has no params to supply.
 */
package com.baidu.newbridge

/**
 * Supplies the statistics params of the page a chat row belongs to.
 */
interface HashMapProvider {
    fun traceMap(): HashMap<String, Any?>?
}
