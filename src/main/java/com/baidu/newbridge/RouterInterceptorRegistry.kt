/*
 * Registers two router interceptors, the intent one first and then the image one. The intent
 * interceptor tries to open INTENT_URL directly as an intent. The image interceptor decodes the
 * image at INTENT_URL, uploads it, and only then starts the route. Both read INTENT_CHECK, and an
 * explicit false makes either one skip. The intent path decides synchronously, while the image
 * path runs off the main thread and reports back through ActivityResultListener.
 */
package com.baidu.newbridge

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import java.io.File

class RouterInterceptorRegistry:BaseInterceptorRegistry() {

    override fun registerInterceptors() {
        addInterceptor(IntentInterceptor())
        addInterceptor(ImageInterceptor())
    }

    class ImageInterceptor : RouterInterceptor(){

        override fun intercept(context: Context, baRouterModel: RouteRequest, callback: ActivityResultListener): Boolean {
            // A missing INTENT_CHECK also skips here, while any non-Boolean value lets the upload
            // proceed.
            val param = baRouterModel.params?.get("INTENT_CHECK") ?: return false
            if (param is Boolean){
                if (!param) return false
            }
            // Returns true as soon as the work is queued; the outcome reaches the caller later
            // through callback.
            BackgroundExecutor.getInstance().execute {
                uploadImage(baRouterModel, context, this@ImageInterceptor, callback)
            }
            return true
        }

        private fun uploadImage(baRouterModel: RouteRequest, context: Context, imageInterceptor: ImageInterceptor, callback: ActivityResultListener) {
            val path = baRouterModel.params?.get("INTENT_URL")
            // A value starting with a slash is treated as a local file path; anything else is
            // parsed as a URI string.
            var uri = if (path is String && path.startsWith("/")) {
                Uri.fromFile(File(path))
            }else{
                Uri.parse(path as String)
            }
            // Decoded at most 1000 by 1000; when decoding yields null, nothing is uploaded, the
            // route is not started and the caller gets a cancelled result on the main thread.
            val bitmap = BitmapUtils.decodeBitmap(context.contentResolver, uri, 1000, 1000)
            bitmap?.let {
                val message = BitmapEncoder.encodeToString(it)
                val uploader = ImageUploader(context)
                uploader.upload(message!!, ImageUploadCallback(baRouterModel, imageInterceptor, context, callback))
            } ?: Handler(Looper.getMainLooper()).post { callback.onResult(Activity.RESULT_CANCELED, null) }
        }

        private class ImageUploadCallback(val baRouterModel: RouteRequest, val imageInterceptor: ImageInterceptor, val context: Context, val callback: ActivityResultListener) : ResponseCallback<Void>() {
            /**
             * Only after a successful upload is this interceptor marked as passed and the activity
             * started; a failed upload gives the caller a cancelled result.
             */
            override fun onSuccess(v: Void?) {
                baRouterModel.addSuccessIntercept(imageInterceptor)
                ActivityLauncher.start(context, baRouterModel, callback)
            }

            override fun onFail(code: Int, msg: String?) {
                callback.onResult(Activity.RESULT_CANCELED, null)
            }
        }

    }

    private class IntentInterceptor : RouterInterceptor() {

        override fun intercept(context: Context, baRouterModel: RouteRequest, callback: ActivityResultListener): Boolean {
            // Unlike the image interceptor, a missing INTENT_CHECK does not skip here.
            val param = baRouterModel.params?.get("INTENT_CHECK")
            if (param is Boolean) {
                if (!param) return false
            }
            try {
                // Returns true only when an intent was started. A thrown exception is shown as a
                // toast and falls through.
                if (IntentUtils.startIntent(baRouterModel.params?.get("INTENT_URL"), context)) {
                    return true
                }
            } catch (e: Exception) {
                ToastUtil.showToast(e.message)
            }
            // Reached whenever no intent was started; marks this interceptor as passed and then
            // declines.
            baRouterModel.addSuccessIntercept(this)
            return false
        }
    }

}
