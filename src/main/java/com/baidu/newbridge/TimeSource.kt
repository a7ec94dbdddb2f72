/*
 * An abstract clock whose nanoTime subclasses supply for measuring elapsed time.
 */
package com.baidu.newbridge

/**
 * A clock for measuring elapsed time.
 */
abstract class TimeSource {
    abstract fun nanoTime(): Long
}
