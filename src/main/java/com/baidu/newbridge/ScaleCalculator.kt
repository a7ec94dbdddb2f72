/*
 * Maps each index below originWidth to the most recent index that fell on a sampling step, with
 * the step set by originWidth divided by a clamped ratio.
 */
package com.baidu.newbridge

class ScaleCalculator(private val scale: Int) {

    fun permilleToRatio(permille: Int) = permille / 1000f



    fun buildSampleMap(preferableRatio: Int, originWidth: Int, targetWidth: Int): Map<Int, Int> {
        val ration = (targetWidth.coerceAtLeast(1).coerceAtMost(scale) * permilleToRatio(preferableRatio)).coerceAtLeast(0f)

        // With scale 1000, preferableRatio 500, originWidth 10 and targetWidth 4, ration is 2 and
        // the step is 5, so 0 to 4 map to 0 and 5 to 9 map to 5; a ration of 0 makes the step
        // infinite, so every index maps to 0.
        val heightSample = originWidth.toFloat()  / ration.coerceAtMost(originWidth.toFloat())

        // Each index maps to the latest index that fell on a sample step
        var sampledIndex = 0
        return (0 until originWidth).associateWith {
            if ((it % heightSample).toInt() == 0) {
                sampledIndex = it
            }
            sampledIndex
        }
    }
}
