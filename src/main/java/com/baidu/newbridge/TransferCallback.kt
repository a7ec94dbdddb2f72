/*
 * Progress listener reporting file name, last-chunk flag, percent, and byte counts.
 */
package com.baidu.newbridge

interface TransferCallback {
    fun onProgress(fileName: String, isLast: Boolean, percent: Int, readLength: Long, countLength: Long)
}
