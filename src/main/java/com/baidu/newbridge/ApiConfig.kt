/*
 * Reads the backend base URL from a system property, falling back to a built-in default.
 */
package com.baidu.newbridge

/**
 * The app backend's address. It is a setting: the system property yuexia.baseUrl, which tests and
 * the start point at the local backend.
 */
object ApiConfig {
    const val BASE_URL_PROPERTY = "yuexia.baseUrl"
    const val DEFAULT_BASE_URL = "https://app.example"

    /**
     * The base URL without a trailing slash, so paths starting with "/" can be appended.
     */
    @JvmStatic
    fun getBaseUrl(): String {
        // Read on every call, so a changed property applies to the next caller; all trailing
        // slashes are removed, so a value ending in "//" loses both.
        return System.getProperty(BASE_URL_PROPERTY, DEFAULT_BASE_URL)!!.trimEnd('/')
    }
}
