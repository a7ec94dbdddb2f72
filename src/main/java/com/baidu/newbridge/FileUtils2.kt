/*
 * Resolves the uris of picked items to paths on disk, copying content-provider data into the app
 * cache so later code can open it as a plain file.
 */
package com.baidu.newbridge

import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.net.Uri
import java.io.File
import java.io.FileOutputStream

object FileUtils2 {
    /**
     * The local file of a picked item: a file uri gives its path, a content uri is copied into the
     * cache directory and that copy's path is returned. Null when the intent holds no readable uri.
     */
    @JvmStatic
    fun getPathFromIntent(context: Context, data: Intent?): String? {
        val uri = data?.data ?: return null
        return getPathFromUri(context, uri)
    }

    @JvmStatic
    fun getPathFromUri(context: Context, uri: Uri): String? {
        return when (uri.scheme) {
            // A uri without a scheme is treated like a file uri, and its path is used as is.
            null, ContentResolver.SCHEME_FILE -> uri.path
            ContentResolver.SCHEME_CONTENT -> copyToCache(context, uri)
            else -> null
        }
    }

    private fun copyToCache(context: Context, uri: Uri): String? {
        return try {
            // The name is the last segment's tail after any '/', or "picked" when that is blank;
            // for example, "primary:DCIM/a.jpg" gives "a.jpg".
            val name = uri.lastPathSegment?.substringAfterLast('/')?.takeIf { it.isNotBlank() }
                ?: "picked"
            val dir = File(context.cacheDir, "picked")
            dir.mkdirs()
            // A millisecond prefix keeps repeated picks of the same name apart.
            val file = File(dir, System.currentTimeMillis().toString() + "_" + name)
            // A provider that returns no stream, or any failure while opening or copying, yields
            // null.
            val input = context.contentResolver.openInputStream(uri) ?: return null
            input.use { ins ->
                FileOutputStream(file).use { out -> ins.copyTo(out) }
            }
            file.absolutePath
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }
}
