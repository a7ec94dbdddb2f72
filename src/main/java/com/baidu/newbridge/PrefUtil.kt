/*
 * A thin wrapper over one private SharedPreferences file; every call looks the file up again
 * through AppContext.
 */
package com.baidu.newbridge

import android.content.Context
import android.content.SharedPreferences

/**
 * 应用设置项的本地存储（SharedPreferences，进程重启后仍保留）
 */
object PrefUtil {
    private const val PREF_NAME = "yuexia_pref"

    private fun prefs(): SharedPreferences {
        return AppContext.get().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
    }

    @JvmStatic
    fun getBoolean(key: String, defValue: Boolean): Boolean {
        return prefs().getBoolean(key, defValue)
    }

    @JvmStatic
    fun getBoolean(key: String): Boolean {
        return getBoolean(key, false)
    }

    @JvmStatic
    fun putBoolean(key: String, value: Boolean) {
        // apply writes to disk asynchronously, but a later get in the same process already sees
        // the new value.
        prefs().edit().putBoolean(key, value).apply()
    }

    @JvmStatic
    fun getString(key: String, defValue: String?): String? {
        return prefs().getString(key, defValue)
    }

    @JvmStatic
    fun putString(key: String, value: String?) {
        // A null value removes the key, so getString then returns the caller's default.
        prefs().edit().putString(key, value).apply()
    }
}
