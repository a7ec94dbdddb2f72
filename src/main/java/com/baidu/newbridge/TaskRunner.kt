/*
 * Counts down a set of BaseTasks: start copies all tasks into pending and launches each one, the
 * tasks report back through onTaskComplete or onTaskFail, and the finished flag lets the callback
 * fire once per start.
 */
package com.baidu.newbridge

/**
 * Runs its tasks together: the callback gets onSuccess once every task has completed, or onError
 * with the message of the first task that fails (later results are then ignored).
 */
class TaskRunner {
    interface TaskCallback {
        fun onSuccess()

        fun onError(o: Any?)
    }

    private val tasks = ArrayList<BaseTask>()
    private val pending = HashSet<BaseTask>()
    private var callback: TaskCallback? = null
    private var finished = false

    fun addTask(task: BaseTask) {
        tasks.add(task)
    }

    fun setCallback(callback: TaskCallback) {
        this.callback = callback
    }

    fun start() {
        finished = false
        pending.clear()
        pending.addAll(tasks)
        if (tasks.isEmpty()) {
            finished = true
            callback?.onSuccess()
            return
        }
        // Iterates a copy, as a task may call back into this runner during doTask.
        ArrayList(tasks).forEach {
            it.attach(this)
            it.doTask()
        }
    }

    internal fun onTaskComplete(task: BaseTask) {
        // A task reporting twice, or one not in pending, does not count again.
        if (finished || !pending.remove(task)) {
            return
        }
        if (pending.isEmpty()) {
            finished = true
            callback?.onSuccess()
        }
    }

    internal fun onTaskFail(task: BaseTask, msg: String?) {
        // pending is left as it is; finished alone stops later reports.
        if (finished || !pending.contains(task)) {
            return
        }
        finished = true
        callback?.onError(msg)
    }
}
