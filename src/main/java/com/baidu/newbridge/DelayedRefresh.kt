/*
 * Init step that runs proceed after the request config's delay, posted on the main looper; no
 * config means no proceed.
 */
package com.baidu.newbridge

import android.os.Handler
import android.os.Looper

class DelayedRefresh : InitCallback() {
    override fun execute(param: Any?) {
        // 获取配置
        val config = getConfig() as OKHttpConfig
        val receiver = config.requestConfig
        if (receiver != null) {
            if (receiver.delay == 0L) {
                proceed()
            } else {
                Handler(Looper.getMainLooper()).postDelayed({
                    // Clearing the delay first makes any later execute proceed immediately.
                    receiver.delay = 0L
                    proceed()
                }, receiver.delay)
            }
        }
    }
}
