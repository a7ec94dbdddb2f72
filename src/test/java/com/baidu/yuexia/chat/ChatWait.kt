package com.baidu.yuexia.chat

import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/**
 * Runs the main looper, its clock going 5x faster than the wall (the chat paces its messages
 * with delays), until done holds or timeoutMs of wall time pass.
 */
fun waitFor(timeoutMs: Long = 8000, done: () -> Boolean): Boolean {
    val end = System.currentTimeMillis() + timeoutMs
    while (System.currentTimeMillis() < end) {
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
        if (done()) return true
        Thread.sleep(10)
    }
    return done()
}
