/*
 * The four comparison methods share the same null-aware equality: two nulls are equal, while null
 * and a string are not. valueOf, safeString and toNonNullString all delegate to toStringValue.
 */
package com.baidu.newbridge

/**
 * 字符串比较与转换；null 安全，null 值转成 ""
 */
object StringUtils {
    @JvmStatic
    fun isEqual(a: String?, b: String?): Boolean {
        return a == b
    }

    @JvmStatic
    fun equals(a: String?, b: String?): Boolean {
        return a == b
    }

    @JvmStatic
    fun isEquals(a: String?, b: String?): Boolean {
        return a == b
    }

    @JvmStatic
    fun isSame(a: String?, b: String?): Boolean {
        return a == b
    }

    @JvmStatic
    fun toStringValue(value: Any?): String {
        // Uses the value's own toString, so a number 3 gives "3" and null gives "".
        return value?.toString() ?: ""
    }

    @JvmStatic
    fun valueOf(value: Any?): String {
        return toStringValue(value)
    }

    @JvmStatic
    fun safeString(value: Any?): String {
        return toStringValue(value)
    }

    @JvmStatic
    fun toNonNullString(value: Any?): String {
        return toStringValue(value)
    }

    /**
     * 用分隔符连接各项，null 列表为 ""
     */
    @JvmStatic
    fun join(items: Collection<*>?, separator: String): String {
        // Each item goes through toStringValue, so [a, null, b] joined with "," gives "a,,b". An
        // empty list also gives "".
        return items?.joinToString(separator) { toStringValue(it) } ?: ""
    }
}
