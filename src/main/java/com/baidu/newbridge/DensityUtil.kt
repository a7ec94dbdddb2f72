/*
 * Every function forwards to DensityUtil2, giving several names to the same dp-to-px and
 * screen-size lookups. The dp functions take no Context and use the system display metrics.
 */
package com.baidu.newbridge

import android.content.Context

/**
 * dp 换算与屏幕尺寸，同 DensityUtil2
 */
object DensityUtil {
    @JvmStatic
    fun dp2px(dp: Float): Int = DensityUtil2.dp2px(dp)

    @JvmStatic
    fun dpToPx(dp: Float): Int = DensityUtil2.dp2px(dp)

    @JvmStatic
    fun dip2px(dp: Float): Int = DensityUtil2.dp2px(dp)

    @JvmStatic
    fun getScreenWidth(context: Context): Int = DensityUtil2.getScreenWidth(context)

    @JvmStatic
    fun screenWidth(context: Context): Int = DensityUtil2.getScreenWidth(context)

    @JvmStatic
    fun getStatusBarHeight(context: Context): Int = DensityUtil2.getStatusBarHeight(context)
}
