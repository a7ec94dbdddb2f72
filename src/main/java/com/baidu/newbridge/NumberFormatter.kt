/*
 * Shortens a count for display: below 10000 it returns the plain digits, and from 10000 up it
 * gives the count in 万 with at most one decimal, worked out from the last four digits.
 */
package com.baidu.newbridge

object NumberFormatter {
    fun formatCount(count: Int): String {
        val countStr = count.toString()
        if (count < 10000) {
            return countStr
        } else {
            val lastFour = countStr.substring(countStr.length - 4)
            val lastFourNum = CountFormatter.parseCount(lastFour)
            // A remainder under 500 drops the decimal: 10345 gives "1万".
            if (lastFourNum < 500) {
                return countStr.substring(0, countStr.length - 4) + "万"
            } else if (lastFourNum < 1000) {
                // A remainder of 500 to 999 always shows .1, so 10500 and 10999 both give "1.1万".
                return countStr.substring(0, countStr.length - 4) + ".1万"
            } else {
                // From here the thousands digit becomes the decimal, rounded up when the last
                // three digits reach 500: 12345 gives "1.2万" and 12678 gives "1.3万".
                val lastThree = countStr.substring(countStr.length - 3)
                val lastThreeNum = CountFormatter.parseCount(lastThree)
                if (lastThreeNum < 500) {
                    return countStr.substring(0, countStr.length - 4) + "." + countStr.substring(countStr.length - 4, countStr.length - 3) + "万"
                } else {
                    val lastThreeFirst = countStr.substring(countStr.length - 4, countStr.length - 3)
                    val lastThreeFirstNum = CountFormatter.parseCount(lastThreeFirst) + 1
                    // Rounding a thousands digit of 9 up carries into the 万 part: for 19600 the
                    // digit becomes 10, so the result is "2万" with no decimal.
                    if (lastThreeFirstNum >= 10) {
                        return (CountFormatter.parseCount(countStr.substring(0, countStr.length - 4)) + 1).toString() + "万"
                    }
                    return countStr.substring(0, countStr.length - 4) + "." + lastThreeFirstNum + "万"
                }
            }
        }
    }
}
