/*
 * Null-safe emptiness checks: a null collection or map counts as empty, like one with no elements.
 */
package com.baidu.offline.utils

object ListUtils {
    @JvmStatic
    fun isEmpty(collection: Collection<*>?): Boolean {
        return collection == null || collection.isEmpty()
    }

    @JvmStatic
    fun isEmpty(map: Map<*, *>?): Boolean {
        return map == null || map.isEmpty()
    }
}
