/*
 * A chain step that reads the OKHttpConfig and, when the error should be shown, posts a toast to
 * the main thread. It always calls next(), so later steps run whether or not a toast was queued.
 */
package com.baidu.newbridge

import android.os.Handler
import android.os.Looper
import android.text.TextUtils

/**
 * Shows a failed request's message as a toast, unless its RequestConfig turned errors off or it
 * runs in a list (the list's caller reports).
 */
class ErrorInterceptor : BaseInterceptor() {

    override fun execute(`object`: Any?) {
        val config = getData() as OKHttpConfig
        val message = config.errorMessage
        if (config.hasError() && config.requestConfig.isShowErrors && !config.isInList
            && !TextUtils.isEmpty(message)
        ) {
            val context = config.requestContext
            // The toast is posted to the main looper and checked again there, so a request context
            // cancelled in the meantime suppresses it.
            MAIN.post {
                if (context == null || !context.isCancelled()) {
                    ToastUtil.show(message)
                }
            }
        }
        next()
    }

    companion object {
        private val MAIN = Handler(Looper.getMainLooper())
    }
}
