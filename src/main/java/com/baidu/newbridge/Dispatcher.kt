/*
 * Implementations decide on which thread, and in what order, dispatched runnables and idle
 * callbacks run.
 */
package com.baidu.newbridge

/**
 * Runs work handed to it; told when its queue runs idle.
 */
interface Dispatcher {
    fun onIdle(runnable: Runnable)

    fun dispatch(runnable: Runnable)
}
