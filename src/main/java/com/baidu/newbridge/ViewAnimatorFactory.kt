/*
 * Builds an Animator for the view it is given; each implementation decides what the animation is.
 */
package com.baidu.newbridge

import android.animation.Animator
import android.view.View

/**
 * 为指定 view 创建一个动画
 */
interface ViewAnimatorFactory {
    fun createAnimator(view: View): Animator
}
