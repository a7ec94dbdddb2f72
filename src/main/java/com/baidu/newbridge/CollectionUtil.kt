/*
 * Every check treats null as empty. Several of the methods are aliases of one another:
 * isEmptyList, isEmptyMap and isMapEmpty.
 */
package com.baidu.newbridge

/**
 * 集合判空
 */
object CollectionUtil {
    @JvmStatic
    fun isEmpty(collection: Collection<*>?): Boolean {
        return collection == null || collection.isEmpty()
    }

    @JvmStatic
    fun isEmpty(map: Map<*, *>?): Boolean {
        return map == null || map.isEmpty()
    }

    @JvmStatic
    fun isEmptyList(list: List<*>?): Boolean {
        return list == null || list.isEmpty()
    }

    @JvmStatic
    fun isEmptyMap(map: Map<*, *>?): Boolean {
        return map == null || map.isEmpty()
    }

    /**
     * 集合当前内容的副本，遍历副本时可以增删原集合
     */
    @JvmStatic
    fun <T> snapshot(collection: Collection<T>): List<T> {
        // The copy is a new ArrayList, so it keeps the original order of lists, and later changes
        // to either collection do not affect the other.
        return ArrayList(collection)
    }

    @JvmStatic
    fun isMapEmpty(map: Map<*, *>?): Boolean {
        return isEmptyMap(map)
    }
}
