/*
 * Finds the current process's name by trying three sources in turn.
 */
package com.baidu.newbridge

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Process

/**
 * 应用进程相关
 */
object AppUtils {
    /**
     * 当前进程名；主进程的进程名与包名相同
     */
    @JvmStatic
    fun currentPackageName(): String {
        // The order is: the running process matching this pid, then Application.getProcessName on
        // Android P and later, then the package name as a last resort.
        val context = AppContext.get()
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
        val pid = Process.myPid()
        // runningAppProcesses may be null, which the safe calls pass over.
        manager?.runningAppProcesses?.forEach {
            if (it.pid == pid && !it.processName.isNullOrEmpty()) {
                return it.processName
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val name = Application.getProcessName()
            if (!name.isNullOrEmpty()) {
                return name
            }
        }
        return context.packageName
    }
}
