/*
 * Sets a view's layout size from an image's size.
 */
package com.baidu.newbridge

import android.view.View

/**
 * Sizes views that show images of a known size.
 */
object ImageSizeUtil {

    /**
     * Fits a width x height image into a maxSize square, keeping its ratio, and sets that size on
     * the view. Example: 800x400 into 600 gives 600x300. An unknown size (0) gives the square.
     */
    @JvmStatic
    fun resizeView(view: View, width: Int, height: Int, maxSize: Int) {
        var w = maxSize
        var h = maxSize
        if (width > 0 && height > 0) {
            if (width >= height) {
                // The Long product avoids Int overflow for large sizes, and the division
                // truncates: 1000x333 into 600 gives 600x199.
                h = (maxSize.toLong() * height / width).toInt()
            } else {
                w = (maxSize.toLong() * width / height).toInt()
            }
        }
        // A view without layout params is left untouched.
        val params = view.layoutParams ?: return
        params.width = w
        params.height = h
        view.layoutParams = params
    }
}
