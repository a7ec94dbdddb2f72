/*
 * One shared Gson instance serves all conversions; the read methods catch any exception and return
 * null.
 */
package com.baidu.newbridge

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.ToNumberPolicy
import java.lang.reflect.Type

/**
 * Gson conversion shared by the app. Text that does not parse gives null instead of throwing.
 * Numbers read into untyped maps and lists stay integers when they have no fraction (1, not
 * 1.0), so a form built from such a map sends them as they were.
 */
object JsonConverter {

    @JvmStatic
    val gson: Gson = GsonBuilder()
        .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
        .create()

    @JvmStatic
    fun toJson(obj: Any?): String {
        // Gson writes null as the text "null".
        return gson.toJson(obj)
    }

    @JvmStatic
    fun <T> fromJson(json: String?, clazz: Class<T>?): T? {
        // Null or empty text, or a null class, returns null without calling Gson.
        if (json.isNullOrEmpty() || clazz == null) {
            return null
        }
        return try {
            gson.fromJson(json, clazz)
        } catch (e: Exception) {
            null
        }
    }

    @JvmStatic
    fun <T> fromJsonType(json: String?, type: Type?): T? {
        if (json.isNullOrEmpty() || type == null) {
            return null
        }
        return try {
            // T comes from the caller and is not checked against type, so a wrong T fails later
            // with ClassCastException where the value is used.
            gson.fromJson<T>(json, type)
        } catch (e: Exception) {
            null
        }
    }
}
