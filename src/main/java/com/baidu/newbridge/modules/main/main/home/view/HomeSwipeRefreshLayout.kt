/*
 * Touch handling runs in two stages: onInterceptTouchEvent decides when to take over the gesture,
 * and onTouchEvent then turns finger motion into offset. moveTo is the single place that clamps
 * offset, moves every child and notifies listeners; both dragging and animateTo go through it. The
 * refreshing flag, set on release or by setRefreshing, blocks new pulls until it is cleared.
 */
package com.baidu.newbridge.modules.main.main.home.view

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.FrameLayout
import kotlin.math.max
import kotlin.math.min

/**
 * Pull-to-refresh around the home pager. When the content can not scroll up, a downward drag
 * pulls the header and the content down at half the finger's speed, up to maxPullDistance.
 * Releasing past refreshDistance starts the refresh and holds the header open until
 * setRefreshing(false); otherwise both spring back. The pulled fraction (0..1) is reported so
 * overlays can fade.
 */
class HomeSwipeRefreshLayout : FrameLayout {

    /**
     * onPullingChanged fires when a drag starts and ends. onDistanceChanged fires on every offset
     * change, including animation frames. onRefresh fires only on a release past the threshold.
     */
    interface OnRefreshListener {
        fun onPullingChanged(isPulling: Boolean)

        fun onDistanceChanged(startValue: Int)

        fun onRefresh()
    }

    private var headerView: View? = null
    private var refreshListener: OnRefreshListener? = null
    /**
     * Sees every event before the children, whether or not a pull is under way.
     */
    private var dispatchTouchListener: ((MotionEvent) -> Unit)? = null
    private var headViewAlphaListener: ((Float) -> Unit)? = null

    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    /**
     * At density 3 this is 192 px.
     */
    private val refreshDistance = (64 * resources.displayMetrics.density).toInt()
    /**
     * At density 3 this is 360 px.
     */
    private val maxPullDistance = (120 * resources.displayMetrics.density).toInt()

    private var downY = 0f
    private var lastY = 0f
    private var pulling = false
    private var refreshing = false
    /**
     * The current pull in px, always between 0 and maxPullDistance after moveTo.
     */
    private var offset = 0
    private var animator: ValueAnimator? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * The header sits above the top edge and slides in with the pull.
     */
    fun setHeaderView(view: View) {
        // A previous header is removed, so only one is ever attached.
        headerView?.let { removeView(it) }
        headerView = view
        // The header is as tall as refreshDistance, so at that offset its translation is 0 and it
        // shows fully.
        addView(view, LayoutParams(LayoutParams.MATCH_PARENT, refreshDistance))
        view.translationY = -refreshDistance.toFloat()
    }

    fun setOnRefreshListener(listener: OnRefreshListener) {
        refreshListener = listener
    }

    fun setDispatchTouchListener(listener: (MotionEvent) -> Unit) {
        dispatchTouchListener = listener
    }

    fun setHeadViewAlphaListener(listener: (Float) -> Unit) {
        headViewAlphaListener = listener
    }

    fun isRefreshing(): Boolean = refreshing

    /**
     * true opens the header at the refresh height (without calling onRefresh); false closes it.
     */
    fun setRefreshing(refreshing: Boolean) {
        this.refreshing = refreshing
        animateTo(if (refreshing) refreshDistance else 0)
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        dispatchTouchListener?.invoke(ev)
        return super.dispatchTouchEvent(ev)
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // While refreshing, no new pull starts and children keep their touches.
        if (!isEnabled || refreshing) {
            return false
        }
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downY = ev.y
                lastY = ev.y
                pulling = false
            }
            MotionEvent.ACTION_MOVE -> {
                // Measured from the down point, not the last point, so a slow drag accumulates
                // until it passes the slop. For example, with slop 24, a finger at +30 starts the
                // pull.
                val dy = ev.y - downY
                if (dy > touchSlop && !canContentScrollUp()) {
                    // Restarting from here keeps the slop distance out of the offset.
                    lastY = ev.y
                    setPulling(true)
                }
            }
        }
        // Once true, later events of the gesture come to onTouchEvent and the child receives a
        // cancel.
        return pulling
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!pulling) {
            return super.onTouchEvent(event)
        }
        when (event.actionMasked) {
            MotionEvent.ACTION_MOVE -> {
                // For example, a 7 px move gives step 3 and lastY advances 6, so the leftover 1 px
                // is carried to the next move. toInt truncates toward zero, so -7 gives -3.
                val step = ((event.y - lastY) / 2).toInt()
                lastY += step * 2
                moveTo(offset + step)
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                setPulling(false)
                // A cancel never starts a refresh, even past the threshold.
                if (offset >= refreshDistance && event.actionMasked == MotionEvent.ACTION_UP) {
                    // The flag is set before animating so intercept blocks new pulls at once.
                    refreshing = true
                    animateTo(refreshDistance)
                    refreshListener?.onRefresh()
                } else {
                    animateTo(0)
                }
            }
        }
        return true
    }

    private fun setPulling(pulling: Boolean) {
        if (this.pulling != pulling) {
            this.pulling = pulling
            refreshListener?.onPullingChanged(pulling)
        }
    }

    /**
     * The content is the first child that is not the header.
     */
    private fun canContentScrollUp(): Boolean {
        // The header is appended with addView, so any earlier child counts as content.
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child !== headerView) {
                return child.canScrollVertically(-1)
            }
        }
        // With no content child, pulling is allowed.
        return false
    }

    private fun moveTo(target: Int) {
        // Clamped, so 400 becomes 360 at density 3, and -5 becomes 0.
        offset = min(max(target, 0), maxPullDistance)
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child === headerView) {
                // At offset 0 the header sits a full refreshDistance above the top. At
                // refreshDistance its translation is 0.
                child.translationY = (offset - refreshDistance).toFloat()
            } else {
                child.translationY = offset.toFloat()
            }
        }
        refreshListener?.onDistanceChanged(offset)
        // For example, 96 of 192 px gives 0.5, and any pull past the threshold gives 1.
        headViewAlphaListener?.invoke(min(1f, offset.toFloat() / refreshDistance))
    }

    private fun animateTo(target: Int) {
        // Cancelling first keeps two animators from writing offset at once.
        animator?.cancel()
        // With nothing to animate, moveTo still runs so listeners hear the final value.
        if (offset == target) {
            moveTo(target)
            return
        }
        animator = ValueAnimator.ofInt(offset, target).apply {
            duration = 200L
            // Every frame goes through moveTo, so clamping and listeners apply during animation
            // too.
            addUpdateListener { moveTo(it.animatedValue as Int) }
            start()
        }
    }
}
