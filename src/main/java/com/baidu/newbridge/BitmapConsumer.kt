/*
 * Lets a target receive a bitmap and say whether it needs transparency first.
 */
package com.baidu.newbridge

import android.graphics.Bitmap

/**
 * 接收一张 bitmap 的目标对象
 */
interface BitmapConsumer {
    /**
     * 为 true 时 bitmap 交给 accept 之前先打开透明通道
     */
    fun needsAlpha(): Boolean

    fun accept(bitmap: Bitmap)
}
