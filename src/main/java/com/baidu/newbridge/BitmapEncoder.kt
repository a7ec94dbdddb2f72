/*
 * Compresses a bitmap to JPEG at quality 90, either into a new file under an images folder or into
 * an unwrapped Base64 string. encode is saveToFile, and encodeToString is encodeBase64 without
 * recycling. A null or already recycled bitmap always gives null and is left untouched.
 */
package com.baidu.newbridge

import android.graphics.Bitmap
import android.util.Base64
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/**
 * bitmap 编码：存成 JPEG 文件或转成 Base64 字符串。recycle 为 true 时编码后回收 bitmap
 */
object BitmapEncoder {
    private const val QUALITY = 90

    /**
     * 存到应用的图片目录（外部私有目录，没有时用缓存目录），返回文件路径；失败时为 null
     */
    @JvmStatic
    fun saveToFile(bitmap: Bitmap?, recycle: Boolean): String? {
        if (bitmap == null || bitmap.isRecycled) {
            return null
        }
        val context = AppContext.get()
        // getExternalFilesDir can return null when external storage is unavailable, hence the
        // fallback to the cache directory.
        val dir = File(context.getExternalFilesDir(null) ?: context.cacheDir, "images")
        // When the folder cannot be made, null is returned before any compressing, and recycle is
        // not applied on this path.
        if (!dir.exists() && !dir.mkdirs()) {
            return null
        }
        // Named by the current millisecond, so two saves in the same millisecond write the same
        // file.
        val file = File(dir, "img_" + System.currentTimeMillis() + ".jpg")
        return try {
            FileOutputStream(file).use {
                bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, it)
            }
            file.absolutePath
        } catch (e: IOException) {
            null
        } finally {
            // finally runs after success and failure alike, so with recycle true the caller must
            // not use the bitmap afterwards either way.
            if (recycle) {
                bitmap.recycle()
            }
        }
    }

    @JvmStatic
    fun encode(bitmap: Bitmap?, recycle: Boolean): String? {
        return saveToFile(bitmap, recycle)
    }

    /**
     * JPEG 数据的 Base64（不换行）；bitmap 为空时为 null
     */
    @JvmStatic
    fun encodeBase64(bitmap: Bitmap?, recycle: Boolean): String? {
        if (bitmap == null || bitmap.isRecycled) {
            return null
        }
        val out = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, out)
        // Recycling comes after compress, so the bytes are already held in out.
        if (recycle) {
            bitmap.recycle()
        }
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP)
    }

    @JvmStatic
    fun encodeToString(bitmap: Bitmap?): String? {
        return encodeBase64(bitmap, false)
    }
}
