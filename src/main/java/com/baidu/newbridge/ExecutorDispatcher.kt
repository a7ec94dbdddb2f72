/*
 * Hands every dispatched runnable to the given executor and ignores idle callbacks; a null
 * executor fails at construction through checkNotNull.
 */
package com.baidu.newbridge

import java.util.concurrent.Executor

class ExecutorDispatcher(executor: Executor?) : Dispatcher {
    private val executor: Executor = checkNotNull(executor)

    override fun onIdle(runnable: Runnable) {
        // do nothing
    }

    override fun dispatch(runnable: Runnable) {
        executor.execute(runnable)
    }
}
