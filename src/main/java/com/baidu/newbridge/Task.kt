package com.baidu.newbridge

/**
 * A task carrying a result of type T; [flag] is fixed when it is created.
 */
open class Task<T>(val flag: Boolean)

/**
 * The result of a task that produces nothing.
 */
object Empty
