/*
 * Groups delayed main-thread tasks under an owner key, so clear can cancel every pending task of
 * one owner at once. Each task removes itself from its owner's list when it runs, so clear only
 * cancels tasks that have not run yet.
 */
package com.baidu.newbridge

import android.os.Handler
import android.os.Looper

/**
 * Runs tasks of a screen a little after they are scheduled, on the main thread; clear drops the
 * tasks of that screen that have not run yet.
 */
class DelayedTaskQueue(private val delayMillis: Long = 500L) {
    private val handler = Handler(Looper.getMainLooper())
    private val tasks = HashMap<Any, MutableList<Runnable>>()

    fun schedule(owner: Any, task: () -> Unit) {
        val list = tasks.getOrPut(owner) { ArrayList() }
        // An object expression, not a lambda, so run can remove this exact instance from the list.
        val runnable = object : Runnable {
            override fun run() {
                list.remove(this)
                task()
            }
        }
        list.add(runnable)
        handler.postDelayed(runnable, delayMillis)
    }

    fun clear(owner: Any) {
        val list = tasks.remove(owner) ?: return
        for (runnable in list) {
            handler.removeCallbacks(runnable)
        }
    }
}
