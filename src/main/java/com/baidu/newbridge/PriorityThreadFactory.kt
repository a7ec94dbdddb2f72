/*
 * Thread factory whose threads set their own process priority before running the task.
 */
package com.baidu.newbridge

import android.os.Process
import java.util.concurrent.ThreadFactory
import java.util.concurrent.atomic.AtomicInteger

class PriorityThreadFactory(
    private val priority: Int,
    private val prefix: String,
    private val numbered: Boolean
) : ThreadFactory {
    private val counter = AtomicInteger(1)
    private fun applyPriority(factory: PriorityThreadFactory, runnable: Runnable) {
        try {
            // Called inside the new thread, so it changes that thread; a failure is swallowed and
            // the task still runs.
            Process.setThreadPriority(factory.priority)
        } catch (e: Throwable) {
        }
        runnable.run()
    }

    override fun newThread(runnable: Runnable): Thread {
        val r = Runnable { applyPriority(this, runnable) }
        // Numbered names go prefix-1, prefix-2, and so on.
        val name = if (numbered) prefix + "-" + counter.getAndIncrement() else prefix
        return Thread(r, name)
    }
}
