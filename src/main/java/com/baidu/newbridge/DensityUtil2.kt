/*
 * Converts between dp and px and reads screen metrics. All dp overloads funnel into toPx, so
 * rounding is the same everywhere. Screen size and status bar height come from the given Context's
 * resources and are read at call time.
 */
package com.baidu.newbridge

import android.content.Context
import android.content.res.Resources
import android.util.TypedValue

/**
 * dp / px 换算与屏幕尺寸。不带 Context 的方法按系统显示密度换算。
 */
object DensityUtil2 {
    @JvmStatic
    fun dp2px(dp: Float): Int {
        return toPx(Resources.getSystem(), dp)
    }

    @JvmStatic
    fun dpToPx(dp: Float): Int {
        return dp2px(dp)
    }

    @JvmStatic
    fun dpToPx(dp: Int): Int {
        return dp2px(dp.toFloat())
    }

    @JvmStatic
    fun dpToPx(context: Context, dp: Float): Int {
        return toPx(context.resources, dp)
    }

    @JvmStatic
    fun dp(dp: Float): Int {
        return dp2px(dp)
    }

    @JvmStatic
    fun dp(dp: Int): Int {
        return dp2px(dp.toFloat())
    }

    @JvmStatic
    fun dp(context: Context, dp: Float): Int {
        return toPx(context.resources, dp)
    }

    @JvmStatic
    fun dp(context: Context, dp: Int): Int {
        return toPx(context.resources, dp.toFloat())
    }

    @JvmStatic
    fun dip2px(dp: Float): Int {
        return dp2px(dp)
    }

    @JvmStatic
    fun dip2px(context: Context, dp: Float): Int {
        return toPx(context.resources, dp)
    }

    /**
     * px 转 dp，四舍五入
     */
    @JvmStatic
    fun px2dp(context: Context, px: Int): Int {
        val density = context.resources.displayMetrics.density
        // Rounds half up: at density 3.0, 100 px gives 33.33 + 0.5, which truncates to 33 dp.
        return (px / density + 0.5f).toInt()
    }

    @JvmStatic
    fun getScreenWidth(context: Context): Int {
        return context.resources.displayMetrics.widthPixels
    }

    @JvmStatic
    fun getScreenHeight(context: Context): Int {
        return context.resources.displayMetrics.heightPixels
    }

    /**
     * 状态栏高度，取系统 status_bar_height，没有时为 0
     */
    @JvmStatic
    fun getStatusBarHeight(context: Context): Int {
        // Looked up by name in the android package; getIdentifier returns 0 when there is no such
        // resource.
        val id = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (id > 0) context.resources.getDimensionPixelSize(id) else 0
    }

    private fun toPx(resources: Resources, dp: Float): Int {
        val px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.displayMetrics)
        // Adds 0.5 before truncating to round to the nearest pixel: 10 dp at density 2.75 gives
        // 27.5 + 0.5, which truncates to 28.
        return (px + 0.5f).toInt()
    }
}
