/*
 * All loads funnel into fetch, which moves to the main thread when needed and hands Glide's
 * bitmap, or null on failure, to a lambda. load and both loadBitmap overloads adapt that lambda to
 * their own callback types.
 */
package com.baidu.newbridge

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.text.TextUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

/**
 * 把网络或本地图片加载成 bitmap（Glide），结果回到主线程；加载失败时 bitmap 为 null
 */
class ImageLoader {

    /**
     * 分享用图：ShareData 已带 bitmap 时直接使用，否则加载它的图片地址
     */
    fun load(context: Context, data: ShareData, callback: BitmapCallback) {
        val bitmap = data.bitmap
        // An existing bitmap is answered synchronously on the caller's thread, without Glide.
        if (bitmap != null) {
            callback.onSuccess(bitmap)
            return
        }
        val url = data.imageUrl
        // An empty or null url fails at once, which also keeps the !! below from throwing.
        if (TextUtils.isEmpty(url)) {
            callback.onFail()
            return
        }
        fetch(context, url!!) {
            if (it != null) {
                callback.onSuccess(it)
            } else {
                callback.onFail()
            }
        }
    }

    companion object {
        private val mainHandler = Handler(Looper.getMainLooper())

        @JvmStatic
        fun loadBitmap(url: String, context: Context, callback: ImageLoadCallback) {
            // elapsedRealtime is monotonic, so wall-clock changes don't skew the duration. A start
            // of 5000 and a result at 5320 report 320 ms, including the thread hop and the
            // download.
            val start = SystemClock.elapsedRealtime()
            fetch(context, url) {
                callback.onLoaded(it)
                callback.onLoadFinished(SystemClock.elapsedRealtime() - start)
            }
        }

        @JvmStatic
        fun loadBitmap(url: String, context: Context, callback: BitmapLoadCallback) {
            fetch(context, url) { callback.onLoaded(it) }
        }

        private fun fetch(context: Context, url: String, onResult: (Bitmap?) -> Unit) {
            // The application context ties the request to the app, not to an activity that may
            // finish meanwhile.
            val appContext = context.applicationContext
            // Glide requires into() on the main thread, so calls from other threads repost the
            // whole call there; results therefore always arrive on the main thread.
            if (Looper.myLooper() != Looper.getMainLooper()) {
                mainHandler.post { fetch(appContext, url, onResult) }
                return
            }
            Glide.with(appContext)
                .asBitmap()
                .load(url)
                .into(object : CustomTarget<Bitmap>() {
                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        onResult(resource)
                    }

                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        onResult(null)
                    }

                    override fun onLoadCleared(placeholder: Drawable?) {
                    }
                })
        }
    }
}
