/*
 * Turns epoch milliseconds into text in the default locale and time zone.
 */
package com.baidu.newbridge

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object DateUtil {
    /**
     * Formats a time in milliseconds with a SimpleDateFormat pattern, e.g. "MM月dd日".
     */
    @JvmStatic
    fun format(timeMillis: Long, pattern: String): String {
        // A new SimpleDateFormat is built on every call because instances are not thread-safe; an
        // invalid pattern throws IllegalArgumentException.
        return SimpleDateFormat(pattern, Locale.getDefault()).format(Date(timeMillis))
    }
}
