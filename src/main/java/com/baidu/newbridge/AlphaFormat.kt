/*
 * Truncates the alpha toward zero, clamps it to 0..255 and writes two lowercase hex digits; for
 * example 128.7 gives "#80" and 300 gives "#ff".
 */
package com.baidu.newbridge

/**
 * 把 0~255 的透明度转成颜色字符串前缀 "#AA"，后面接上 "RRGGBB" 即为完整颜色
 */
object AlphaFormat {
    @JvmStatic
    fun format(alpha: Double): String {
        val value = alpha.toInt().coerceIn(0, 255)
        return "#" + String.format("%02x", value)
    }

    @JvmStatic
    fun alphaHex(alpha: Double): String {
        return format(alpha)
    }
}
