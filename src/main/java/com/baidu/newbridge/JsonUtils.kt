/*
 * Forwards both calls unchanged to JsonConverter, so results always match it, including for null
 * input.
 */
package com.baidu.newbridge

/**
 * The same conversion as [JsonConverter], under the name other callers use.
 */
object JsonUtils {
    @JvmStatic
    fun toJson(obj: Any?): String = JsonConverter.toJson(obj)

    @JvmStatic
    fun <T> fromJson(json: String?, clazz: Class<T>?): T? = JsonConverter.fromJson(json, clazz)
}
