/*
 * An abstract decoded image: callers read its size and memory footprint, take drawable copies of
 * it, and close it when done.
 */
package com.baidu.newbridge

import android.graphics.drawable.Drawable

/**
 * A decoded image that holds memory until it is closed.
 */
abstract class CloseableImage {
    abstract fun newCopy(): Drawable?

    abstract fun close()

    abstract fun getHeight(): Int

    abstract fun getWidth(): Int

    /** Bytes the image holds. */
    abstract fun getAllocationSize(): Int

    abstract fun isClosed(): Boolean
}
