/*
 * Receives a typing effect's start, each move of its fading character, and its end.
 */
package com.baidu.newbridge.view.textview

/**
 * SCTextView打字机效果的回调
 */
interface OnSCTextTyperListener {

    fun onStart()

    /**
     * 渐变位置变化，transX/transTop为当前渐变字符在视图中的位置
     */
    fun onProgress(transX: Float, transTop: Float)

    fun onFinish()
}
