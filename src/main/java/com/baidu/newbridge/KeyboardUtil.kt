/*
 * Uses the input method service to hide or show the soft keyboard. It also measures views at their
 * content size, so their dimensions are known before layout. The short-named methods only forward
 * to hideKeyboard, showKeyboard, getViewWidth and getViewHeight.
 */
package com.baidu.newbridge

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

/**
 * 软键盘显示/隐藏，以及未显示 view 的尺寸测量
 */
object KeyboardUtil {
    @JvmStatic
    fun hideKeyboard(view: View?) {
        if (view == null) return
        // A missing service, or one that is not an InputMethodManager, makes the as? cast null,
        // and then nothing happens.
        val manager = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        manager?.hideSoftInputFromWindow(view.windowToken, 0)
    }

    @JvmStatic
    fun hideSoftInput(view: View?) {
        hideKeyboard(view)
    }

    @JvmStatic
    fun hide(view: View?) {
        hideKeyboard(view)
    }

    /**
     * 让 view（或其中第一个输入框）获得焦点并弹出键盘
     */
    @JvmStatic
    fun showKeyboard(view: View?) {
        if (view == null) return
        // Focus goes to the first EditText found depth-first; if there is none, the view itself is
        // focused.
        val target = findEditText(view) ?: view
        target.requestFocus()
        val manager = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        manager?.showSoftInput(target, InputMethodManager.SHOW_IMPLICIT)
    }

    @JvmStatic
    fun showSoftInput(view: View?) {
        showKeyboard(view)
    }

    @JvmStatic
    fun getStatusBarHeight(context: Context): Int {
        return DensityUtil2.getStatusBarHeight(context)
    }

    /**
     * 按内容测量后的宽度，用于尚未显示（如 PopupWindow 内）的 view
     */
    @JvmStatic
    fun getViewWidth(view: View): Int {
        measure(view)
        return view.measuredWidth
    }

    @JvmStatic
    fun getWidth(view: View): Int {
        return getViewWidth(view)
    }

    @JvmStatic
    fun getViewHeight(view: View): Int {
        measure(view)
        return view.measuredHeight
    }

    @JvmStatic
    fun getHeight(view: View): Int {
        return getViewHeight(view)
    }

    /**
     * 已测量的宽高 [width, height]
     */
    @JvmStatic
    fun getViewSize(view: View): IntArray {
        // Reads the last measured size without measuring; a view that was never measured gives [0,
        // 0].
        return intArrayOf(view.measuredWidth, view.measuredHeight)
    }

    /**
     * 放大到 1.2 倍再缩回的一次脉冲
     */
    @JvmStatic
    fun pulse(view: View?) {
        if (view == null) return
        // Each axis goes from 1 to 1.2 and back within the set's 600 ms, scaling about the view's
        // pivot.
        val scaleX = ObjectAnimator.ofFloat(view, View.SCALE_X, 1f, 1.2f, 1f)
        val scaleY = ObjectAnimator.ofFloat(view, View.SCALE_Y, 1f, 1.2f, 1f)
        AnimatorSet().apply {
            playTogether(scaleX, scaleY)
            duration = 600L
            start()
        }
    }

    private fun measure(view: View) {
        // UNSPECIFIED ignores the size 0 and lets the view take its full content size in both
        // directions.
        val spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        view.measure(spec, spec)
    }

    private fun findEditText(view: View): EditText? {
        // Pre-order search: the view itself first, then each child subtree in index order.
        if (view is EditText) return view
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                val found = findEditText(view.getChildAt(i))
                if (found != null) return found
            }
        }
        return null
    }
}
