/*
 * Pins the exact text the app shows for counts, and the lenient conversions its helpers apply to
 * odd or missing input. These are plain JVM tests; no Android runtime is involved.
 */
package com.baidu.newbridge.core

import com.baidu.newbridge.CountFormatter
import com.baidu.newbridge.NumberFormatter
import com.baidu.newbridge.StringUtils
import org.junit.Assert.assertEquals
import org.junit.Test

class FormattersTest {

    /** Counts from 10,000 up show in 万 with one rounded decimal; a carry goes to the integer. */
    @Test
    fun countsInTenThousands() {
        // Worked values: 10499 is 1.0499万, which rounds to 1.0 and shows as "1万" with no ".0";
        // 10500 is 1.05, which rounds up to "1.1万"; 19600 is 1.96, which carries to "2万";
        // 123456789 is 12345.6789, which gives "12345.7万".
        val cases = mapOf(
            9999 to "9999", 10000 to "1万", 10499 to "1万", 10500 to "1.1万", 12345 to "1.2万",
            12600 to "1.3万", 19600 to "2万", 123456789 to "12345.7万"
        )
        for ((count, text) in cases) {
            // The count is passed as the assertion message, so a failure names the case.
            assertEquals(count.toString(), text, NumberFormatter.formatCount(count))
        }
    }

    /** Badges cap at "max+"; text that is no number counts as 0. */
    @Test
    fun badgesAndParsing() {
        assertEquals("99", CountFormatter.format(99, 99))
        assertEquals("99+", CountFormatter.format(120, 99))
        // A max of 0 turns the cap off, so 120 shows in full.
        assertEquals("120", CountFormatter.format(120, 0))
        assertEquals("0", CountFormatter.format(null, 99))
        // Surrounding spaces and a leading zero are accepted, but a single non-digit makes the
        // whole text count as 0.
        assertEquals(345, CountFormatter.parseCount(" 0345 "))
        assertEquals(0, CountFormatter.parseCount("12a"))
        assertEquals(0L, CountFormatter.toAgentId(null))
        assertEquals(7, CountFormatter.toInt("7"))
        assertEquals(7, CountFormatter.toInt(7L))
        assertEquals(0, CountFormatter.toInt(Any()))
        assertEquals(1.5f, CountFormatter.parseFloat("x", 1.5f))
    }

    /** Null values and lists become empty text, never "null". */
    @Test
    fun nullSafeStrings() {
        assertEquals("", StringUtils.toStringValue(null))
        assertEquals("a,,3", StringUtils.join(listOf("a", null, 3), ","))
        assertEquals("", StringUtils.join(null, ","))
        assertEquals(true, StringUtils.isEqual(null, null))
        assertEquals(false, StringUtils.isEqual("a", null))
    }
}
