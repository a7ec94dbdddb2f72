/*
 * Returns a stable id for each install and creates a random one on the first call. @Synchronized
 * stops two simultaneous first calls from storing different ids.
 */
package com.baidu.newbridge

import android.content.Context
import java.util.UUID

/**
 * The device id (cuid) sent with feedback: made once per install and kept in SharedPreferences.
 */
object DeviceIdUtil {
    private const val PREF_NAME = "device_id"
    private const val KEY_CUID = "cuid"

    @JvmStatic
    @Synchronized
    fun getCuid(): String {
        val prefs = AppContext.get().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
        var cuid = prefs.getString(KEY_CUID, null)
        if (cuid.isNullOrEmpty()) {
            // A UUID with its dashes removed and upper-cased, so 32 hex characters.
            cuid = UUID.randomUUID().toString().replace("-", "").uppercase()
            prefs.edit().putString(KEY_CUID, cuid).apply()
        }
        return cuid
    }
}
