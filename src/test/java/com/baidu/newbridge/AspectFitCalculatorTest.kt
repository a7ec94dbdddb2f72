/*
 * Checks aspect-fit numbers for a 300 by 200 image in a 600 square.
 */
package com.baidu.newbridge

import org.junit.Assert.assertEquals
import org.junit.Test

class AspectFitCalculatorTest {

    @Test
    fun wideImageInSquareViewKeepsItsRatio() {
        val calculator = AspectFitCalculator(300, 200)
        calculator.setViewSize(600, 600)
        // Scale is min(600/300, 600/200) = 2.
        assertEquals(2f, calculator.getScale(), 0.001f)
        // 600 wide, 400 high: 100 on top and bottom, in image units
        assertEquals(0f, calculator.getOffsetX(), 0.001f)
        // The 100-pixel gap over scale 2 gives 50.
        assertEquals(50f, calculator.getOffsetY(), 0.001f)
    }
}
