/*
 * Decides on every touch event who owns a drag, by calling requestDisallowInterceptTouchEvent on
 * the parent before RecyclerView handles the event. The down event claims the touch. Every move
 * decides again from the distance since the down point. Up or cancel hands control back.
 */
package com.baidu.newbridge.modules.square.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.abs

/**
 * A horizontal list inside the square's pager: while it can still scroll in the direction of a
 * horizontal drag it keeps the touch; at its edge the drag goes on to the pager.
 */
class EdgeAwareRecyclerView : RecyclerView {

    private var downX = 0f
    private var downY = 0f

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Works in dispatchTouchEvent so the flag is set before the parent's next interception check,
     * and the event is always passed on. For example, down at (100, 100) and a move to (130, 110)
     * give dx 30 against dy 10, a rightward drag, so the list keeps the touch only while
     * canScrollHorizontally(-1) is true.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = ev.x
                downY = ev.y
                // Claimed at once so the pager cannot take the gesture before the first move shows
                // its direction.
                parent?.requestDisallowInterceptTouchEvent(true)
            }
            MotionEvent.ACTION_MOVE -> {
                val dx = ev.x - downX
                val dy = ev.y - downY
                // Equal distances, including no movement yet, count as vertical and release the
                // touch to the parent.
                if (abs(dx) > abs(dy)) {
                    // Dragging right shows earlier items, so the list must be able to scroll left.
                    val canScroll = canScrollHorizontally(if (dx > 0) -1 else 1)
                    parent?.requestDisallowInterceptTouchEvent(canScroll)
                } else {
                    parent?.requestDisallowInterceptTouchEvent(false)
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                parent?.requestDisallowInterceptTouchEvent(false)
            }
        }
        return super.dispatchTouchEvent(ev)
    }
}
