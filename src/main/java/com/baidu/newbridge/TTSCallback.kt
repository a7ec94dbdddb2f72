/*
 * Listener with start and stop hooks, neither taking arguments.
 */
package com.baidu.newbridge

interface TTSCallback {
    fun start()
    fun stop()
}
