/*
 * Single-method callback for the result of a bitmap load.
 */
package com.baidu.newbridge

import android.graphics.Bitmap

/**
 * Receives a loaded bitmap; null when the image could not be loaded.
 */
interface BitmapLoadCallback {
    fun onLoaded(bitmap: Bitmap?)
}
