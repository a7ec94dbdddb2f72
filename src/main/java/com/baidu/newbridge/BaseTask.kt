/*
 * A task learns its runner only through attach, and complete and fail report back to that runner;
 * before attach both calls do nothing.
 */
package com.baidu.newbridge

/**
 * One task of a [TaskRunner]: doTask starts the work, and the work ends by calling complete or
 * fail exactly once.
 */
abstract class BaseTask {
    private var runner: TaskRunner? = null

    abstract fun doTask()

    fun complete() {
        runner?.onTaskComplete(this)
    }

    fun fail(msg: String?) {
        runner?.onTaskFail(this, msg)
    }

    internal fun attach(runner: TaskRunner) {
        this.runner = runner
    }
}
