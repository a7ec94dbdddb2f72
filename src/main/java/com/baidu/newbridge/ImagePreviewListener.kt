/*
 * Implemented by the screen that hosts a preview page; the page reads activity from it and calls
 * the other members as gestures occur.
 */
package com.baidu.newbridge

import android.app.Activity

/**
 * The host screen of an image preview page: the page reports its drag, long press and close
 * gestures, and the background alpha while it is dragged (1 at rest, towards 0 as it is pulled
 * away).
 */
interface ImagePreviewListener {
    val activity: Activity

    fun onDragStart()

    fun onDragEnd()

    fun onLongPress()

    fun onClose()

    fun onAlphaChanged(alpha: Float)
}
