/*
 * Keeps every value as text: put stores the value's toString, and get parses that text back into
 * the class asked for. Both open the same private preferences file through the application context
 * on each call, so values written by one reach the other.
 */
package com.baidu.newbridge

import android.content.Context
import android.content.SharedPreferences
import com.baidu.newbridge.application.NewBridgeApplication

/**
 * Small key/value store of the creation module, kept in SharedPreferences so values outlive the
 * process. Values are stored as text and read back as the type asked for.
 */
class PrefsStore {

    @Suppress("UNCHECKED_CAST")
    fun <T> get(key: String, type: Class<T>): T? {
        val value = prefs().getString(key, null) ?: return null
        return when (type) {
            // Text that does not parse gives null, for example "abc" read as Int.
            Int::class.java, Int::class.javaObjectType -> value.toIntOrNull()
            Long::class.java, Long::class.javaObjectType -> value.toLongOrNull()
            // toBoolean is true only for "true" in any letter case, so any other stored text reads
            // as false, not null.
            Boolean::class.java, Boolean::class.javaObjectType -> value.toBoolean()
            Float::class.java, Float::class.javaObjectType -> value.toFloatOrNull()
            else -> value
        } as T?
    }

    companion object {
        private const val NAME = "ugc_prefs"

        private fun prefs(): SharedPreferences {
            return NewBridgeApplication.context.getSharedPreferences(NAME, Context.MODE_PRIVATE)
        }

        /**
         * A null value removes the key.
         */
        @JvmStatic
        fun put(key: String, value: Any?) {
            val editor = prefs().edit()
            if (value == null) {
                editor.remove(key)
            } else {
                editor.putString(key, value.toString())
            }
            // apply writes to disk in the background, but get already sees the new value.
            editor.apply()
        }
    }
}
