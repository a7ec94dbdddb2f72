/*
 * Callback with one method reporting a send outcome and the sent text.
 */
package com.baidu.newbridge

/**
 * Result of sending a text: success once the message went out, with the text sent.
 */
interface SendCallback {
    fun onResult(isSuccess: Boolean, data: String?)
}
