/*
 * Each parser trims its text and then tries the Kotlin OrNull conversion, so surrounding spaces
 * are accepted, while anything else invalid falls back to the default.
 */
package com.baidu.newbridge

/**
 * 数字解析与计数显示。解析失败一律按 0（或给定的默认值）处理，不抛异常。
 */
object CountFormatter {
    /**
     * 解析计数字符串，如 "0345" 为 345
     */
    @JvmStatic
    fun parseCount(text: String?): Int {
        return parseInt(text)
    }

    @JvmStatic
    fun parseInt(text: String?): Int {
        // For example, "12a", an empty string, and "3000000000" (beyond the Int range) all give 0.
        return text?.trim()?.toIntOrNull() ?: 0
    }

    @JvmStatic
    fun parseLong(text: String?): Long {
        // This uses the same rules as parseInt but with the Long range, so "3000000000" parses
        // correctly here.
        return text?.trim()?.toLongOrNull() ?: 0L
    }

    @JvmStatic
    fun parse(text: String?): Long {
        return parseLong(text)
    }

    @JvmStatic
    fun parseFloat(text: String?, defaultValue: Float): Float {
        return text?.trim()?.toFloatOrNull() ?: defaultValue
    }

    /**
     * 剧本 id 字符串转为接口使用的数字 id
     */
    @JvmStatic
    fun toAgentId(agentId: String?): Long {
        return parseLong(agentId)
    }

    /**
     * 数字或数字字符串转为 long，其它值为 0
     */
    @JvmStatic
    fun toCount(value: Any?): Long {
        return when (value) {
            is Number -> value.toLong()
            is String -> parseLong(value)
            else -> 0L
        }
    }

    /**
     * 数字或数字字符串（如 view 的 tag）转为 int，其它值为 0
     */
    @JvmStatic
    fun toInt(value: Any?): Int {
        return when (value) {
            is Number -> value.toInt()
            is String -> parseInt(value)
            else -> 0
        }
    }

    /**
     * 计数文字：max 大于 0 且 count 超过 max 时显示 "max+"，如 format(120, 99) 为 "99+"；null 为 "0"
     */
    @JvmStatic
    fun format(count: Int?, max: Int): String {
        val value = count ?: 0
        // A max of 0 or less turns off the cap, so format(120, 0) gives "120".
        if (max > 0 && value > max) {
            return "$max+"
        }
        return value.toString()
    }
}
