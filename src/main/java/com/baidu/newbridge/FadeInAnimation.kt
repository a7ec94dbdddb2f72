/*
 * Creates unstarted ObjectAnimators that fade a view's alpha from startAlpha up to 1, linearly,
 * over duration milliseconds.
 */
package com.baidu.newbridge

import android.animation.Animator
import android.animation.ObjectAnimator
import android.view.View
import android.view.animation.LinearInterpolator

class FadeInAnimation(
    private val duration: Long = 300,
    private val startAlpha: Float = 0f
) : ViewAnimatorFactory {

    /**
     * One stateless interpolator instance is shared by every animator this factory creates.
     */
    private val interpolator = LinearInterpolator()

    override fun createAnimator(view: View): Animator {
        return ObjectAnimator.ofFloat(view, "alpha", startAlpha, 1f).apply {
            setDuration(this@FadeInAnimation.duration)
            this.interpolator = this@FadeInAnimation.interpolator
        }
    }

    companion object {
    }

}
