/*
 * One process-wide instance, reached by getInstance or get. The model cache is a concurrent map
 * from a class to the last model put of exactly that class. The timer maps are plain HashMaps
 * touched by schedule, cancel and the main-thread ticks, and each key keeps both the runnable that
 * reposts itself and the TaskCallback that cancel must stop.
 */
package com.baidu.newbridge

import android.os.Handler
import android.os.Looper
import java.util.concurrent.ConcurrentHashMap

/**
 * Keeps models in memory by class for the process (putCache/getCache), runs TaskCallback work on
 * the background pool (execute), and runs a task repeatedly on the main thread under a key
 * (schedule, cancelled by cancel or remove).
 */
class CacheManager private constructor() {

    private val caches = ConcurrentHashMap<Class<*>, Any>()
    private val timers = HashMap<String, Runnable>()
    private val scheduled = HashMap<String, TaskCallback<*>>()
    private val main = Handler(Looper.getMainLooper())

    fun putCache(model: Any?) {
        if (model != null) {
            // Keyed by the runtime class, so a subclass instance is found only under the subclass,
            // and a second put of the same class replaces the first.
            caches[model.javaClass] = model
        }
    }

    fun getCache(clazz: Class<*>): Any? = caches[clazz]

    /**
     * Runs the task on a background thread; it reports through its own callbacks.
     */
    fun execute(task: TaskCallback<*>) {
        BackgroundExecutor.getInstance().execute(task)
    }

    /**
     * Runs the task after delay ms and then every period ms (once when period is 0), on the main
     * thread, until the key is cancelled. A task already under the key is replaced.
     */
    fun schedule(key: String, delay: Long, period: Long, task: TaskCallback<*>) {
        // Replacing first means one key never has two tasks running at once.
        cancel(key)
        val tick = object : Runnable {
            override fun run() {
                // A tick already queued when its key was cancelled or rescheduled finds another
                // runnable, or none, under the key and stops here.
                if (timers[key] !== this) {
                    return
                }
                if (period > 0) {
                    // The next run is posted before this one runs, so the period counts from start
                    // to start, e.g. delay 0 and period 1000 run now and then every second.
                    main.postDelayed(this, period)
                } else {
                    // A one-shot task clears its entries before running, so a later cancel on its
                    // key finds nothing to cancel.
                    timers.remove(key)
                    scheduled.remove(key)
                }
                // Runs TaskCallback.run on the main thread here, unlike execute, which hands it to
                // the background pool.
                task.run()
            }
        }
        timers[key] = tick
        scheduled[key] = task
        main.postDelayed(tick, delay)
    }

    /**
     * Stops the task under the key; a result it still had on the way is not delivered.
     */
    fun cancel(key: String) {
        val tick = timers.remove(key)
        if (tick != null) {
            main.removeCallbacks(tick)
        }
        // A key with no scheduled task makes this do nothing.
        scheduled.remove(key)?.cancel()
    }

    fun remove(key: String) {
        cancel(key)
    }

    companion object {
        private val instance = CacheManager()

        @JvmStatic
        fun getInstance(): CacheManager = instance

        @JvmStatic
        fun get(): CacheManager = instance
    }
}
