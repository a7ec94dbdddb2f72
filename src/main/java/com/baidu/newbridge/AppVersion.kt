/*
 * Returns the installed versionName, or an empty string when it is null or the package lookup
 * throws NameNotFoundException.
 */
package com.baidu.newbridge

import android.content.pm.PackageManager

/**
 * The installed app's version, read from the package manager.
 */
object AppVersion {
    @JvmStatic
    fun versionName(): String {
        return try {
            val context = AppContext.get()
            context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
        } catch (e: PackageManager.NameNotFoundException) {
            ""
        }
    }
}
