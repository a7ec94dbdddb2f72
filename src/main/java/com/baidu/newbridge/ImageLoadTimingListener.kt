/*
 * Measures wall-clock milliseconds from an image request's submission to its final image being
 * set, and reports them to an optional callback.
 */
package com.baidu.newbridge

import android.graphics.drawable.Animatable

class ImageLoadTimingListener(private val callback: ImageLoadCallback?) : ImageControllerListener<Any>() {

    /**
     * Stays -1 until the first submit; each later submit overwrites it.
     */
    private var submitTime = -1L
    private var finishTime = -1L

    override fun onSubmit(id: String, callerContext: Any?) {
        submitTime = System.currentTimeMillis()
    }

    override fun onFinalImageSet(id: String, imageInfo: Any?, animatable: Animatable?) {
        finishTime = System.currentTimeMillis()
        if (callback != null) {
            val duration = finishTime - submitTime
            callback.onLoadFinished(duration)
        }
    }
}
