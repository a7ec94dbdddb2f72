/*
 * Plays a short heart burst on an image the caller supplies. showLoveAnimation adds the ImageView
 * to this FrameLayout, runs one AnimatorSet of scale, rotation, fade and rise animators built by
 * the private factory methods, and removes the view when the set ends. All animators start
 * together and are staggered only by their start delays, so each call stands alone and several
 * hearts can be on screen at once.
 */
package com.baidu.newbridge.modules.main.main.home.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.TimeInterpolator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import com.baidu.newbridge.VibrateUtil
import java.util.Random

class LoveAnimationView : FrameLayout {

    /**
     * Candidate tilt angles in degrees for each heart; showLoveAnimation picks index 0 to 3 at
     * random, so a heart is drawn at -35, -25, 0 or 25 degrees.
     */
    var num = floatArrayOf(-35f, -25f, 0f, 25f, 35f)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    private fun fadeAnimator(
        view: View,
        startVale: Float,
        endValue: Float,
        duration: Long,
        delay: Long
    ): ObjectAnimator {
        val animator = ObjectAnimator.ofFloat(view, "alpha", startVale, endValue)
        animator.interpolator = LinearInterpolator()
        animator.startDelay = delay
        animator.duration = duration
        return animator
    }

    private fun rotateAnimator(
        view: View,
        duration: Long,
        delay: Long,
        vararg values: Float
    ): ObjectAnimator {
        val animator = ObjectAnimator.ofFloat(
            view,
            "rotation",
            *values
        )
        animator.duration = duration
        animator.startDelay = delay
        // An identity curve, so rotation advances evenly like the linear interpolators used by the
        // other factories.
        animator.interpolator = TimeInterpolator { it }
        return animator
    }

    private fun propertyAnimator(
        view: View,
        property: String,
        startValue: Float,
        endValue: Float,
        duration: Long,
        delay: Long
    ): ObjectAnimator {
        val animatorY = ObjectAnimator.ofFloat(
            view,
            property,
            startValue, endValue
        )
        animatorY.interpolator = LinearInterpolator()
        animatorY.startDelay = delay
        animatorY.duration = duration
        return animatorY
    }

    private fun translateYAnimator(
        view: View,
        startValue: Float,
        endValue: Float,
        duration: Long,
        delay: Long
    ): ObjectAnimator {
        val animatorY = ObjectAnimator.ofFloat(
            view,
            "translationY",
            startValue, endValue
        )
        animatorY.interpolator = LinearInterpolator()
        animatorY.startDelay = delay
        animatorY.duration = duration
        return animatorY
    }

    fun showLoveAnimation(iv: ImageView) {
        addView(iv, iv.layoutParams)
        val set = AnimatorSet()
        // Timeline in ms: from 0 to 100 the heart shrinks from 2x to 0.9x while fading in; from
        // 150 to 200 it settles to 1x; from 400 it rises 600 px over 800, fades out over 300 and
        // grows to 3x over 700, so the set ends at 1200. The zero-duration rotation sets the tilt
        // at once.
        set.play(propertyAnimator(iv, "scaleX", 2f, 0.9f, 100, 0))
            .with(propertyAnimator(iv, "scaleY", 2f, 0.9f, 100, 0))
            .with(rotateAnimator(iv, 0, 0, num[Random().nextInt(4)]))
            .with(fadeAnimator(iv, 0f, 1f, 100, 0))
            .with(propertyAnimator(iv, "scaleX", 0.9f, 1f, 50, 150))
            .with(propertyAnimator(iv, "scaleY", 0.9f, 1f, 50, 150))
            .with(translateYAnimator(iv, 0f, -600f, 800, 400))
            .with(fadeAnimator(iv, 1f, 0f, 300, 400))
            .with(propertyAnimator(iv, "scaleX", 1f, 3f, 700, 400))
            .with(propertyAnimator(iv, "scaleY", 1f, 3f, 700, 400))
        set.start()
        VibrateUtil.vibrate(40)
        // Removing the view in the end callback keeps finished hearts from piling up in the
        // layout; the listener is added after start, but the set runs for 1200 ms, so the callback
        // still fires.
        set.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                removeViewInLayout(iv)
            }
        })
    }
}
