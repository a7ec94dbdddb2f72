/*
 * A single dp2px shortcut forwarding to DensityUtil2, scaled by the system display density.
 */
package com.baidu.newbridge

/**
 * dp 换算，同 DensityUtil2
 */
object DensityUtils {
    @JvmStatic
    fun dp2px(dp: Float): Int = DensityUtil2.dp2px(dp)
}
