/*
 * Works by asking the parent, on each down and move, not to intercept touches whenever the text
 * can scroll either way. It lifts that request again on up or cancel, and every event still goes
 * through the normal edit-text handling.
 */
package com.baidu.newbridge.modules.main.main.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatEditText

/**
 * The edit box of the input bar. While it can scroll its own text, it keeps the touch from the
 * page around it, so dragging scrolls the text rather than the chat.
 */
class TouchEditText : AppCompatEditText {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // True when the text overflows in either direction; a box whose text fits gets false, so
        // the parent may scroll as usual.
        val canScroll = canScrollVertically(1) || canScrollVertically(-1)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE ->
                parent?.requestDisallowInterceptTouchEvent(canScroll)
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL ->
                parent?.requestDisallowInterceptTouchEvent(false)
        }
        return super.onTouchEvent(event)
    }
}
