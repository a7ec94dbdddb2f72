/*
 * onModeChanged gets the new ChatMode; its default body does nothing.
 */
package com.baidu.newbridge

/**
 * Told what the user switched in the chat mode control; each method is optional.
 */
interface OnOperateListener {
    fun onModeChanged(chatMode: ChatMode) {
    }
}
