/*
 * Writes debug and error lines to Logcat, with a null tag replaced by "LogUtil" and a null message
 * by an empty string; Java callers of e must pass tr as well.
 */
package com.baidu.crm.utils.log

import android.util.Log

/**
 * 网络层日志：按 tag 写入 Logcat。
 */
object LogUtil {
    @JvmStatic
    fun d(tag: String?, msg: String?) {
        Log.d(tag ?: "LogUtil", msg ?: "")
    }

    @JvmStatic
    fun e(tag: String?, msg: String?, tr: Throwable? = null) {
        Log.e(tag ?: "LogUtil", msg ?: "", tr)
    }
}
