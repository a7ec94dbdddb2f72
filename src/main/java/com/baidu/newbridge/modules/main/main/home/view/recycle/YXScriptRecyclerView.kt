/*
 * Tells single taps, double taps and long presses apart on a RecyclerView by watching raw touch
 * events. dispatchTouchEvent resets the gesture state on each down and tracks scroll movement.
 * Click detection runs in dispatchTouchEvent while checkClickOnTouch is on and in onTouchEvent
 * otherwise, so it never runs twice for one event. onTouchEvent also schedules long presses
 * through RecyclerClickHandler, whose delayed message reads and sets the long-press flags. A move
 * of more than 15 px on either axis counts as movement.
 */
package com.baidu.newbridge.modules.main.main.home.view.recycle

import android.content.Context
import android.os.Looper
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.baidu.newbridge.modules.main.main.home.view.LoveAnimationView
import com.baidu.yuexia.R
import kotlin.math.abs

/**
 * 自定义的recyclerview
 * 主要用于适配单击、双击、长按事件
 */
class YXScriptRecyclerView : RecyclerView {
    /**
     * Time of the previous ACTION_UP in ms. A new up within 300 ms of it counts as a double tap.
     */
    private var lastTapTime: Long = 0
    private var downTime: Long = 0
    private var isTap = false
    private var isMoved = false
    /**
     * downX and downY are shared by all three touch handlers, and each down writes the same point
     * into them.
     */
    private var downX = 0f
    private var downY = 0f
    private val handler: RecyclerClickHandler
    private var isLongPressed = false
    private var isLongPressMoved = false
    private var isScrollMoved = false
    /**
     * Extra pixels added to the heart image's top margin in handleClickTouch.
     */
    var topMargin = 0
    var onCusLongClickListener: OnClickListener ?= null
    var onSingleClickListener: OnClickListener ?= null
    var onLikeClickListener: OnClickListener ?= null
    var onTouchScrollListener: OnClickListener ?= null
    private var loveAnimationView: LoveAnimationView? = null
    private var likeEnable = true
    //java用getter setter
    var checkClickOnTouch: Boolean = false
        set(value){
            // 开启后500毫秒自动关闭
            if (value) {
                // Removing the old message first restarts the window, so the flag stays on until
                // 500 ms after the last time it was set to true.
                handler.removeMessages(RecyclerClickHandler.CLICK_CHECK)
                handler.sendEmptyMessageDelayed(RecyclerClickHandler.CLICK_CHECK,
                    500
                )
            }
            field = value
        }
    constructor(context: Context, set: AttributeSet?) : super(context, set) {
        handler = RecyclerClickHandler(this, Looper.getMainLooper())
    }

    constructor(context: Context, set: AttributeSet?, i: Int) : super(context, set, i) {
        handler = RecyclerClickHandler(this, Looper.getMainLooper())
    }

    private fun handleClickTouch(event: MotionEvent) {
        if (event.action == MotionEvent.ACTION_DOWN) {
            downX = event.x
            downY = event.y
            isMoved = false
            isTap = false
        } else if (event.action == MotionEvent.ACTION_MOVE) {
            // Example: a down at (100,100) and a move to (110,120) give dy 20 > 15. The gesture is
            // marked moved and the scroll listener is told only once.
            if ((abs(event.x - downX) > 15 || abs(event.y - downY) > 15) && !isMoved) {
                isMoved = true
                onTouchScrollListener?.onClick(this)
            }
        } else if (event.action == MotionEvent.ACTION_UP) {
            val diff = System.currentTimeMillis() - lastTapTime
            if (!isTap && !isMoved) {
                // Example: last up at t=1000 and this up at t=1250, with the finger within 15 px
                // of the down. diff is 250 <= 300, so this is a double tap.
                if (abs(event.x - downX) < 15 && abs(event.y - downY) < 15 && diff <= 300) {
                    isTap = true
                }
            }
            // The first tap of a double tap has already reported a single click by the time the
            // second tap arrives.
            if (!isLongPressed && !isTap && !isMoved) {
                onSingleClickListener?.onClick(this@YXScriptRecyclerView)
            } else if (isTap && !isLongPressed) {
                val image = ImageView(context)
                image.setImageDrawable(resources.getDrawable(R.drawable.icon_like_animation))
                val params = FrameLayout.LayoutParams(200, 200)
                // Centres the 200×200 image horizontally on the touch point and puts its bottom
                // edge at the touch point.
                params.leftMargin = (event.x - 100f).toInt()
                params.topMargin = (event.y - 200f).toInt() + topMargin
                image.layoutParams = params
                showLikeAnimation(image)
            }
            // Recorded on every up, moved or not, so each further quick tap after a double tap
            // shows another heart.
            lastTapTime = System.currentTimeMillis()
        }
    }

    private fun showLikeAnimation(iv: ImageView) {
        // When no animation view is set or likes are disabled, this does nothing, and the like
        // callback is not called either.
        loveAnimationView?.takeIf { likeEnable  }?.run {
            showLoveAnimation(iv)
            onLikeClickListener?.onClick(this@YXScriptRecyclerView)
        }
    }

    private fun handleLongPressTouch(event: MotionEvent) {
        if (event.action == MotionEvent.ACTION_DOWN) {
            downX = event.x
            downY = event.y
            isLongPressMoved = false
            isLongPressed = false
            downTime = System.currentTimeMillis()
            // RecyclerClickHandler fires the long press 500 ms from now. A move past 15 px, or any
            // action other than down or move, cancels it.
            handler.sendEmptyMessageDelayed(RecyclerClickHandler.LONG_PRESSED, 500)
        } else if (event.action == MotionEvent.ACTION_MOVE) {
            if ((abs(event.x - downX) > 15 || abs(event.y - downY) > 15) && !isLongPressMoved) {
                isLongPressMoved = true
                handler.removeMessages(RecyclerClickHandler.LONG_PRESSED)
            }
        } else {
            // Up, cancel and any other action drop the pending long press.
            handler.removeMessages(RecyclerClickHandler.LONG_PRESSED)
        }
    }

    private fun handleScrollTouch(event: MotionEvent) {
        if (event.action == MotionEvent.ACTION_DOWN) {
            isScrollMoved = false
            downX = event.x
            downY = event.y
        } else if (event.action == MotionEvent.ACTION_MOVE) {
            if ((abs(event.x - downX) > 15 || abs(event.y - downY) > 15) && !isScrollMoved) {
                isScrollMoved = true
                onTouchScrollListener?.onClick(this)
            }
        }
    }

    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        // The state is reset here as well as in the handlers, so it is clear even when a child
        // consumes the down and onTouchEvent is not called.
        if (event.action == MotionEvent.ACTION_DOWN) {
            downX = event.x
            downY = event.y
            isMoved = false
            isTap = false
            isLongPressMoved = false
            isLongPressed = false
        } else if (checkClickOnTouch) {
            handleClickTouch(event)
        }
        handleScrollTouch(event)
        return super.dispatchTouchEvent(event)
    }


    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (event != null) {
            if (!checkClickOnTouch) {
                handleClickTouch(event)
            }
            handleLongPressTouch(event)
        }
        return super.onTouchEvent(event)
    }

    fun setLoveAnimationView(animationView: LoveAnimationView) {
        this.loveAnimationView = animationView
    }

    fun setLikeEnable(enable : Boolean){
        likeEnable = enable
    }

    /**
     * Accessors through which RecyclerClickHandler reads and sets the private long-press flags.
     */
    companion object {

        fun isLongPressed(recyclerView: YXScriptRecyclerView): Boolean {
            return recyclerView.isLongPressed
        }

        fun isLongPressMoved(recyclerView: YXScriptRecyclerView): Boolean {
            return recyclerView.isLongPressMoved
        }

        fun setLongPressed(recyclerView: YXScriptRecyclerView, longPressed: Boolean) {
            recyclerView.isLongPressed = longPressed
        }
    }
}
