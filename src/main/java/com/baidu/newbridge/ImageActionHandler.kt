/*
 * Saves a remote image into the device gallery. Glide downloads the URL to a file, the file's
 * bytes are copied into a new MediaStore images entry, and a toast reports success or failure.
 * Once a non-empty URL is given, every outcome ends in one toast.
 */
package com.baidu.newbridge

import android.app.Activity
import android.content.ContentValues
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import java.io.File

/**
 * The actions of the image preview: saving an image to the gallery (Pictures/yuexia).
 */
class ImageActionHandler(private val activity: Activity) {

    /**
     * A null or empty url returns with no toast and no request.
     */
    fun download(url: String?) {
        if (url.isNullOrEmpty()) {
            return
        }
        Glide.with(activity).download(url).into(object : SimpleTarget<File>() {
            override fun onResourceReady(resource: File, transition: Transition<in File>?) {
                if (saveToGallery(resource)) {
                    ToastUtil.showToast("已保存到相册")
                } else {
                    ToastUtil.showToast("图片保存失败")
                }
            }

            override fun onLoadFailed(errorDrawable: Drawable?) {
                ToastUtil.showToast("图片保存失败")
            }
        })
    }

    private fun saveToGallery(file: File): Boolean {
        val values = ContentValues()
        // The millisecond timestamp gives each save its own display name.
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "yuexia_" + System.currentTimeMillis() + ".jpg")
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
        // RELATIVE_PATH exists only from Android Q; earlier versions insert the entry without a
        // folder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/yuexia")
        }
        return try {
            val resolver = activity.contentResolver
            // A null Uri or output stream ends with false without throwing, so the failure toast
            // still shows.
            val uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values) ?: return false
            val output = resolver.openOutputStream(uri) ?: return false
            output.use { out -> file.inputStream().use { it.copyTo(out) } }
            true
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }
}
