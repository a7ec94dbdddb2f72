/*
 * All three checks read the same flag, the FLAG_DEBUGGABLE bit of the app's ApplicationInfo.
 */
package com.baidu.newbridge

import android.content.pm.ApplicationInfo

/**
 * 调试状态：以应用是否可调试（debuggable）为准
 */
object AppDebugUtils {
    @JvmStatic
    fun isDebug(): Boolean {
        // The bit is set only when the installed package is built debuggable.
        return (AppContext.get().applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
    }

    @JvmStatic
    fun isDebugEnabled(): Boolean {
        return isDebug()
    }

    /**
     * 可调试的包视为测试环境，允许打开非线上域名的页面
     */
    @JvmStatic
    fun isTestEnvironment(): Boolean {
        return isDebug()
    }
}
