/*
 * There are two paths. Without a callback, Glide's preload() fills its cache and notifies no one.
 * With a callback, the image is decoded as a bitmap into a CustomTarget at its original size and
 * handed over.
 */
package com.baidu.newbridge

import android.content.Context
import android.graphics.Bitmap
import android.text.TextUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

/**
 * Loads images into Glide's cache ahead of their display.
 */
object ImagePreloader {

    /**
     * The callback, when given, receives the bitmap (null on failure).
     */
    @JvmStatic
    fun preload(context: Context, url: String?, callback: BitmapLoadCallback?) {
        // An empty or null url still answers the callback with null, so a waiting caller gets a
        // result.
        if (TextUtils.isEmpty(url)) {
            callback?.onLoaded(null)
            return
        }
        if (callback == null) {
            Glide.with(context.applicationContext).load(url).preload()
            return
        }
        Glide.with(context.applicationContext)
            .asBitmap()
            .load(url)
            .into(object : CustomTarget<Bitmap>() {
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    callback.onLoaded(resource)
                }

                override fun onLoadFailed(errorDrawable: android.graphics.drawable.Drawable?) {
                    callback.onLoaded(null)
                }

                // No bitmap is kept here, so there is nothing to release when Glide clears the
                // target.
                override fun onLoadCleared(placeholder: android.graphics.drawable.Drawable?) {
                }
            })
    }
}
