/*
 * Single executor that hands every command to one private cached thread pool.
 */
package com.baidu.newbridge

import android.os.Process
import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Shared pool for work that must stay off the main thread (decoding, blurring, file and network
 * I/O). Threads run at background priority and are named "background-N".
 */
class BackgroundExecutor private constructor() : Executor {

    /**
     * A cached pool starts a new thread whenever no idle one is free, with no upper bound, and
     * ends threads that stay idle for sixty seconds.
     */
    private val pool: ExecutorService = Executors.newCachedThreadPool(
        PriorityThreadFactory(Process.THREAD_PRIORITY_BACKGROUND, "background", true)
    )

    override fun execute(command: Runnable) {
        pool.execute(command)
    }

    companion object {
        private val instance = BackgroundExecutor()

        @JvmStatic
        fun getInstance(): BackgroundExecutor = instance
    }
}
