/*
 * Single eager instance that builds the web user agent suffix.
 */
package com.baidu.newbridge

/**
 * App facts that pages on the web are told about, such as the user agent suffix.
 */
class AppInfoManager private constructor() {

    /**
     * Added to the web view's user agent so pages can tell they run inside the app, e.g.
     * "yuexia/1.0.0 (Android 10)".
     */
    fun getUserAgentSuffix(): String {
        // Built on each call from AppVersion and the Android release string; AppVersion gives an
        // empty name when the package info cannot be read.
        return "yuexia/" + AppVersion.versionName() + " (Android " + android.os.Build.VERSION.RELEASE + ")"
    }

    companion object {
        private val instance = AppInfoManager()

        @JvmStatic
        fun getInstance(): AppInfoManager {
            return instance
        }
    }
}
