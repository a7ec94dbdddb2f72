/*
 * Builds an ARGB colour from an RGB value and an alpha percentage.
 */
package com.baidu.newbridge

/**
 * 给 0xRRGGBB 颜色加上透明度，alphaPercent 为 0~100 的百分比
 */
object ColorHelper {
    @JvmStatic
    fun alphaColor(rgb: Int, alphaPercent: Int): Int {
        // For example, 50 gives 50·255/100 = 127 (0x7F) by integer division, and 150 is clamped to
        // 100, which gives 255. Any alpha bits already in rgb are masked off below.
        val alpha = alphaPercent.coerceIn(0, 100) * 255 / 100
        return (alpha shl 24) or (rgb and 0xFFFFFF)
    }

    @JvmStatic
    fun withAlpha(rgb: Int, alphaPercent: Int): Int {
        return alphaColor(rgb, alphaPercent)
    }
}
