/*
 * Implemented by RequestCanceler; isFinished is only another name for isDone.
 */
package com.baidu.newbridge

/**
 * A request that was sent or built; cancel() stops it, and a cancelled request calls nothing back.
 */
interface RequestHandle {
    fun cancel()

    /**
     * True once the request was answered (success or failure) or cancelled.
     */
    fun isDone(): Boolean

    fun isFinished(): Boolean = isDone()
}
