/*
 * Decides from a MIME type whether a picked image may be uploaded.
 */
package com.baidu.newbridge

import android.content.Context
import android.net.Uri
import android.webkit.MimeTypeMap

/**
 * Checks on picked images.
 */
object ImageHelper {
    private val SUPPORTED = setOf("image/jpeg", "image/jpg", "image/png", "image/webp", "image/bmp")

    /**
     * True, with a toast, when the picked file is not a still image the app can upload (for
     * example a GIF or a video). An unknown type is let through; decoding decides then.
     */
    @JvmStatic
    fun isImageUnsupported(uri: String, context: Context): Boolean {
        val parsed = Uri.parse(uri)
        // The resolver answers for content URIs. When it gives null, the type is guessed from the
        // extension, so "a.PNG" maps through "png" to image/png.
        var type = context.contentResolver.getType(parsed)
        if (type == null) {
            val extension = MimeTypeMap.getFileExtensionFromUrl(uri)
            if (!extension.isNullOrEmpty()) {
                type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.lowercase())
            }
        }
        // Both a null type and a listed type return false; any other type, such as image/gif,
        // shows the toast and returns true.
        if (type == null || SUPPORTED.contains(type.lowercase())) {
            return false
        }
        ToastUtil.showToast("暂不支持该图片格式")
        return true
    }
}
