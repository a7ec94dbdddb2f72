/*
 * Stateless screen and view helpers. They read display metrics from the WindowManager, build a
 * top-to-bottom GradientDrawable and resize a view through its layout params.
 */
package com.baidu.newbridge

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager

/*
 * 获取屏幕尺寸
 */

object ScreenUtils {

    /*
     * 比例大小
     */
    private var defaultScale = 1.0f

    /**
     * 创建从上到下的渐变背景，颜色解析失败时使用透明色
     */
    fun createGradient(context: Context, beginColor: String, endColor: String, radius: Int = 0): Drawable {
        val drawable = GradientDrawable()
        drawable.shape = GradientDrawable.RECTANGLE
        drawable.orientation = GradientDrawable.Orientation.TOP_BOTTOM
        var start = 0
        var end = 0
        // Both colors are parsed in one try, so if only endColor is invalid the valid beginColor
        // is dropped too.
        try {
            start = Color.parseColor(beginColor)
            end = Color.parseColor(endColor)
        } catch (e: Exception) {
            start = Color.parseColor("#00ffffff")
            end = Color.parseColor("#00ffffff")
        }
        //设置渐变色
        drawable.colors = intArrayOf(start, end)
        // radius is in pixels and rounds all four corners equally.
        drawable.cornerRadius = radius.toFloat()
        return drawable
    }

    /**
     * 获取屏幕的高度
     *
     * @return 状态栏 高度+内容的高度
     */
    fun getScreenHeight(context: Context): Int {
        val height: Int
        val dm = DisplayMetrics()
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        // getRealMetrics includes system decorations such as the navigation bar, while
        // getScreenWidth uses getMetrics, so the two sizes may cover different areas.
        wm.defaultDisplay.getRealMetrics(dm)
        height = dm.heightPixels
        return height
    }

    /**
     * 获取屏幕的宽度像素
     */
    fun getScreenWidth(context: Context): Int {
        val dm = DisplayMetrics()
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        wm.defaultDisplay.getMetrics(dm)
        return dm.widthPixels
    }

    fun setViewHeight(view: View, height: Int) {
        val params = view.layoutParams
        // A view that has no layout params yet is left unchanged.
        if (params == null) {
            return
        }
        params.height = height
        view.layoutParams = params
        view.requestLayout()
    }

}
