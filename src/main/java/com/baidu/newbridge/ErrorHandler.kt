/*
 * Logs the throwable with its stack trace at warn level under the ErrorHandler tag; nothing is
 * rethrown.
 */
package com.baidu.newbridge

import android.util.Log

/**
 * Takes failures that callers swallow (BufferOutputStream.close) and logs them.
 */
object ErrorHandler {
    @JvmStatic
    fun handle(throwable: Throwable) {
        Log.w("ErrorHandler", throwable)
    }
}
