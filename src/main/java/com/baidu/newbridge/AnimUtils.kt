/*
 * Helpers over a view's ViewPropertyAnimator and an ObjectAnimator. The fades and the enter
 * animation share one animator per view, so each first cancels whatever is running there, and
 * clearAnim returns a view to rest.
 */
package com.baidu.newbridge

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.view.View
import android.view.animation.CycleInterpolator
import android.view.animation.DecelerateInterpolator

/**
 * 常用的 view 动画：淡入淡出、抖动、条目入场
 */
object AnimUtils {
    /**
     * 显示并从当前透明度淡入到不透明
     */
    @JvmStatic
    fun fadeIn(view: View?, duration: Long) {
        if (view == null) return
        // Cancelling first makes a running fadeOut's listener record the cancel, so it will not
        // hide the view after this fade-in starts.
        view.animate().cancel()
        if (view.visibility != View.VISIBLE) {
            // A hidden view starts from fully transparent; an already visible one fades from its
            // current alpha.
            view.alpha = 0f
            view.visibility = View.VISIBLE
        }
        // Clears the fadeOut listener, which the shared animator would otherwise keep.
        view.animate().alpha(1f).setDuration(duration).setListener(null).start()
    }

    /**
     * 淡出到透明，结束后隐藏（INVISIBLE，保留占位）
     */
    @JvmStatic
    fun fadeOut(view: View?, duration: Long) {
        if (view == null) return
        view.animate().cancel()
        // A view that is already not visible is left as it is.
        if (view.visibility != View.VISIBLE) return
        view.animate().alpha(0f).setDuration(duration).setListener(object : AnimatorListenerAdapter() {
            private var canceled = false

            override fun onAnimationCancel(animation: Animator) {
                canceled = true
            }

            override fun onAnimationEnd(animation: Animator) {
                // A fade cut short by fadeIn or clearAnim leaves the view visible.
                if (!canceled) {
                    view.visibility = View.INVISIBLE
                }
            }
        }).start()
    }

    /**
     * 水平左右抖动 times 次，用于输入错误提示
     */
    @JvmStatic
    fun shake(view: View?, times: Int) {
        if (view == null) return
        val offset = DensityUtil2.dp2px(8f).toFloat()
        ObjectAnimator.ofFloat(view, View.TRANSLATION_X, 0f, offset).apply {
            // Each cycle takes 160 ms and times below 1 count as 1, so times 3 lasts 480 ms.
            duration = 80L * 2 * times.coerceAtLeast(1)
            // The cycle interpolator swings the fraction between -1 and 1, so the view moves both
            // ways by the offset and ends back at 0.
            interpolator = CycleInterpolator(times.coerceAtLeast(1).toFloat())
            start()
        }
    }

    /**
     * 条目入场：从透明淡入，fromBottom 时同时自下方 20dp 上移到位；每一帧调用 onUpdate
     */
    @JvmStatic
    fun showEnterAnim(view: View, fromBottom: Boolean, delay: Int, onUpdate: () -> Unit) {
        // Resets leftover translation and removes an earlier update listener before starting.
        clearAnim(view)
        view.alpha = 0f
        if (fromBottom) {
            view.translationY = DensityUtil2.dp2px(20f).toFloat()
        }
        view.animate()
            .alpha(1f)
            .translationY(0f)
            .setStartDelay(delay.toLong())
            .setDuration(300L)
            .setInterpolator(DecelerateInterpolator())
            .setUpdateListener { onUpdate() }
            .setListener(null)
            .start()
    }

    /**
     * 停止 view 上的动画并还原透明度和位移
     */
    @JvmStatic
    fun clearAnim(view: View) {
        // Removing the update listener stops showEnterAnim's per-frame callback; visibility is not
        // changed.
        view.animate().setUpdateListener(null).cancel()
        view.clearAnimation()
        view.alpha = 1f
        view.translationY = 0f
        view.translationX = 0f
    }
}
