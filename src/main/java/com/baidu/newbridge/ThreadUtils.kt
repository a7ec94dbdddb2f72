/*
 * Passes runnables to the shared BackgroundExecutor instance to run.
 */
package com.baidu.newbridge

/**
 * Runs work on the shared background pool.
 */
object ThreadUtils {
    @JvmStatic
    fun execute(runnable: Runnable) {
        BackgroundExecutor.getInstance().execute(runnable)
    }
}
