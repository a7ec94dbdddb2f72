/*
 * Turns a timestamp in either unit into a short date or time string by comparing its calendar
 * fields with the current ones.
 */
package com.baidu.newbridge

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Short display of a time: "HH:mm" today, "MM-dd" earlier this year, "yyyy-MM-dd" before.
 * Values below 10^12 are taken as epoch seconds, larger ones as milliseconds; 0 gives "".
 */
object TimeFormatter {

    @JvmStatic
    fun formatTime(time: Long): String {
        if (time <= 0) {
            return ""
        }
        // A 10-digit seconds value is below the bound and is multiplied by 1000; a 13-digit
        // millisecond value is used as it is.
        val millis = if (time < 1_000_000_000_000L) time * 1000 else time
        val now = Calendar.getInstance()
        val then = Calendar.getInstance()
        then.timeInMillis = millis
        val pattern = when {
            // The year is checked first, so the same day of another year still gets the full date.
            now.get(Calendar.YEAR) != then.get(Calendar.YEAR) -> "yyyy-MM-dd"
            now.get(Calendar.DAY_OF_YEAR) != then.get(Calendar.DAY_OF_YEAR) -> "MM-dd"
            else -> "HH:mm"
        }
        // A new formatter is made on every call, so no SimpleDateFormat instance is shared between
        // threads.
        return SimpleDateFormat(pattern, Locale.CHINA).format(Date(millis))
    }
}
