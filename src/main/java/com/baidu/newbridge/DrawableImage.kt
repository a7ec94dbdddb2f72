/*
 * Adapts a Drawable to a closeable image sized by its intrinsic dimensions. After close drops the
 * drawable, newCopy returns null and every size reads 0.
 */
package com.baidu.newbridge

import android.graphics.drawable.Drawable
import java.io.Closeable

class DrawableImage(private var drawable: Drawable?) : CloseableImage(), Closeable {

    private var closed = false

    override fun newCopy(): Drawable? {
        return drawable?.constantState?.newDrawable()
    }

    override fun close() {
        drawable = null
        closed = true
    }

    override fun getHeight(): Int {
        val h = drawable?.intrinsicHeight ?: -1
        return if (h < 0) 0 else h
    }

    override fun getWidth(): Int {
        val w = drawable?.intrinsicWidth ?: -1
        return if (w < 0) 0 else w
    }

    override fun getAllocationSize(): Int {
        // Assumes 4 bytes per pixel, so a 100 by 50 drawable reports 20000.
        return getWidth() * getHeight() * 4
    }

    override fun isClosed(): Boolean {
        return closed
    }
}
