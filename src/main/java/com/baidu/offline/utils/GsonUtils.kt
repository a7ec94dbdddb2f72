/*
 * Parses and writes json through one shared Gson instance; fromJson prints and swallows parse
 * failures, returning null.
 */
package com.baidu.offline.utils

import com.google.gson.Gson

object GsonUtils {
    private val gson = Gson()

    /**
     * Null for empty or malformed json.
     */
    @JvmStatic
    fun <T> fromJson(json: String?, cls: Class<T>): T? {
        if (json.isNullOrEmpty()) {
            return null
        }
        return try {
            gson.fromJson(json, cls)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    @JvmStatic
    fun toJson(obj: Any?): String {
        // Serializing null gives the json literal null.
        return gson.toJson(obj)
    }
}
