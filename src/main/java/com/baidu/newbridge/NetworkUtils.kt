/*
 * Forwards to NetworkUtil.isConnected, so both always give the same answer.
 */
package com.baidu.newbridge

/**
 * Network state for the request layer; it asks the app's NetworkUtil.
 */
object NetworkUtils {
    @JvmStatic
    fun isConnected(): Boolean = NetworkUtil.isConnected()
}
