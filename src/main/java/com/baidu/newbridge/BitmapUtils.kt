/*
 * Reads an image through a ContentResolver in two passes: a bounds-only decode to learn the size,
 * then a sampled decode, with a final exact scale when sampling left it too large. Any exception
 * or out-of-memory error gives null.
 */
package com.baidu.newbridge

import android.content.ContentResolver
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri

/**
 * Bitmap decoding for picked images.
 */
object BitmapUtils {

    /**
     * Decodes the image at uri scaled down by powers of two until it fits maxWidth x maxHeight;
     * null when it cannot be read.
     */
    @JvmStatic
    fun decodeBitmap(resolver: ContentResolver, uri: Uri, maxWidth: Int, maxHeight: Int): Bitmap? {
        return try {
            val bounds = BitmapFactory.Options()
            bounds.inJustDecodeBounds = true
            // Fills only outWidth and outHeight; if the stream cannot be opened or read they stay
            // non-positive, so the loop below leaves sample at 1.
            resolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, bounds) }
            var sample = 1
            // E.g. 4000x3000 into 1080x1920: 4000/2 = 2000 is too wide, 4000/4 = 1000 and 3000/4 =
            // 750 fit, so sample is 4.
            while (bounds.outWidth / sample > maxWidth || bounds.outHeight / sample > maxHeight) {
                sample *= 2
            }
            val options = BitmapFactory.Options()
            options.inSampleSize = sample
            val bitmap = resolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, options) }
                ?: return null
            // The scale below runs only when the decoded size still exceeds a bound.
            if (bitmap.width <= maxWidth && bitmap.height <= maxHeight) {
                return bitmap
            }
            // Sampling only halves; the last step scales to the exact bound.
            val scale = minOf(maxWidth.toFloat() / bitmap.width, maxHeight.toFloat() / bitmap.height)
            val scaled = Bitmap.createScaledBitmap(
                bitmap, (bitmap.width * scale).toInt().coerceAtLeast(1),
                (bitmap.height * scale).toInt().coerceAtLeast(1), true
            )
            // createScaledBitmap can return the same bitmap when the size is unchanged, so the
            // source is recycled only when a new one was made.
            if (scaled != bitmap) {
                bitmap.recycle()
            }
            scaled
        } catch (e: Exception) {
            null
        } catch (e: OutOfMemoryError) {
            null
        }
    }
}
