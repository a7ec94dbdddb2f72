/*
 * Coordinates vertical touch handling between this list and its parent. A press blocks the parent
 * from intercepting, and release, cancel or reaching an edge unblocks it. The callback receives
 * true when the parent may take input and false while the list scrolls itself.
 */
package com.baidu.newbridge.pagescroll.recycleview

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView

class CustomRecyclerView2(context: Context, attrs: AttributeSet?) : RecyclerView(context, attrs) {

    private var touchStartY = 0f
    private var flinging = false
    /**
     * Must be set through setViewPagerInputEnabledCallback before the first touch, or the invoke
     * calls throw on the uninitialized lateinit.
     */
    private lateinit var operation: (Boolean) -> Unit

    override fun fling(velocityX: Int, velocityY: Int): Boolean {
        // Stays true until the next ACTION_UP or ACTION_CANCEL resets it.
        flinging = true
        return super.fling(velocityX, velocityY)
    }

    override fun onScrollStateChanged(state: Int) {
        super.onScrollStateChanged(state)
        when (state) {
            SCROLL_STATE_SETTLING -> parent.requestDisallowInterceptTouchEvent(true)
            SCROLL_STATE_IDLE -> {
                // When this flag is set, reaching idle leaves the parent blocked.
                if (!flinging) {
                    parent.requestDisallowInterceptTouchEvent(false)
                }
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                touchStartY = event.y
                parent.requestDisallowInterceptTouchEvent(true)
            }
            MotionEvent.ACTION_CANCEL,
            MotionEvent.ACTION_UP -> {
                flinging = false
                parent.requestDisallowInterceptTouchEvent(false)
                operation.invoke(true)
            }
            MotionEvent.ACTION_MOVE -> {
                // A positive dy means the finger moved down; a start of 100 and a current 130 give
                // 30, so the user is pulling toward the top.
                val dy = event.y - touchStartY
                // At the top or bottom edge, hand the gesture back to the parent
                if (!canScrollVertically(-1) && dy > 0) {
                    parent.requestDisallowInterceptTouchEvent(false)
                    operation.invoke(true)
                } else if (!canScrollVertically(1) && dy < 0) {
                    parent.requestDisallowInterceptTouchEvent(false)
                    operation.invoke(true)
                } else {
                    operation.invoke(false)
                }
            }
        }
        // Super runs for every action, so scrolling and flinging still happen.
        return super.onTouchEvent(event)
    }

    fun setViewPagerInputEnabledCallback(operation: (Boolean) -> Unit) {
        this.operation = operation
    }
}
