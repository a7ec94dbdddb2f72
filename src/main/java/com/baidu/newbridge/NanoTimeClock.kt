/*
 * A time source whose readings come directly from System.nanoTime.
 */
package com.baidu.newbridge

internal object NanoTimeClock : TimeSource() {
    override fun nanoTime(): Long = System.nanoTime()
}
