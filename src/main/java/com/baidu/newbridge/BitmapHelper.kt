/*
 * Hands the bitmap inside a Glide resource to a BitmapConsumer, first flagging it as having alpha
 * when the consumer needs that, and returns false without doing anything when either argument is
 * null.
 */
package com.baidu.newbridge

import android.graphics.Bitmap
import com.bumptech.glide.load.engine.Resource

/**
 * 描述：给目标对象应用bitmap对象
 * <br/>
 */
object BitmapHelper {
    @JvmStatic
    fun applyBitmap(existing: BitmapConsumer?, resource: Resource<Bitmap>?): Boolean {
        if (existing == null || resource == null) {
            return false
        }
        val bitmap = resource.get()
        if (existing.needsAlpha()) {
            bitmap.setHasAlpha(true)
        }
        existing.accept(bitmap)
        return true
    }
}
