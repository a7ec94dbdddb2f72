/*
 * Builds its layout in code: a row of three labels over a SeekBar. Progress is an index into
 * showStrList; onProgressChanged copies the matching label into the middle text, and
 * onStopTrackingTouch reports the index to the listener. setShowStrList and setScaleCount both
 * recompute the maximum through updateMax, and setShowStrList also recentres the bar.
 */
package com.baidu.newbridge.modules.ugc.timbre.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView

/**
 * A bar over a list of labelled values (e.g. -6..6, 0.5x..1.5x) with range words at both ends and
 * the current value in between. It starts on the middle value; the listener hears the new position
 * when the user lets go.
 */
class UGCTimbreSeekBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val leftTv = TextView(context)
    private val valueTv = TextView(context)
    private val rightTv = TextView(context)
    private val seekBar = SeekBar(context)
    private var showStrList: List<String> = emptyList()
    private var scaleCount = 0
    private var positionListener: ((Int) -> Unit)? = null

    init {
        orientation = VERTICAL
        val labels = LinearLayout(context)
        labels.orientation = HORIZONTAL
        // Zero width with weight 1 makes the three labels split the row equally.
        listOf(leftTv, valueTv, rightTv).forEach {
            it.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
            it.setTextColor(Color.parseColor("#858A99"))
            labels.addView(it, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        }
        valueTv.gravity = Gravity.CENTER_HORIZONTAL
        valueTv.setTextColor(Color.parseColor("#6354F0"))
        rightTv.gravity = Gravity.END
        addView(labels, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        addView(seekBar, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Fires on changes made in code too, so the middle label follows
                // setCurrentPosition and setShowStrList.
                valueTv.text = getCurrentValue()
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                // Only the position where the user lets go is reported, not each step of the drag.
                positionListener?.invoke(seekBar.progress)
            }
        })
    }

    fun setRangeText(left: String?, right: String?) {
        leftTv.text = left
        rightTv.text = right
    }

    /**
     * Number of stops on the bar; without it, one stop per value.
     */
    fun setScaleCount(count: Int) {
        scaleCount = count
        updateMax()
    }

    fun setShowStrList(list: List<String>?) {
        showStrList = list ?: emptyList()
        updateMax()
        // e.g. 13 values give max 12 and progress 6, the seventh value; an empty list gives
        // progress 0.
        seekBar.progress = seekBar.max / 2
        // Set directly because onProgressChanged does not fire when progress keeps its old value.
        valueTv.text = getCurrentValue()
    }

    fun setCurrentPositionListener(listener: ((Int) -> Unit)?) {
        positionListener = listener
    }

    /**
     * Moves to the given value; a value not in the list leaves the bar where it is.
     */
    fun setCurrentPosition(value: String?) {
        val index = showStrList.indexOf(value)
        if (index >= 0) {
            seekBar.progress = index
            valueTv.text = getCurrentValue()
        }
    }

    fun getCurrentValue(): String? {
        // Null when progress is past the list, as when scaleCount gives more stops than there are
        // values.
        return showStrList.getOrNull(seekBar.progress)
    }

    private fun updateMax() {
        // e.g. with no scale count, 11 values give max 10; a scaleCount above 0 wins over the list
        // size.
        val stops = if (scaleCount > 0) scaleCount else showStrList.size
        seekBar.max = (stops - 1).coerceAtLeast(0)
    }
}
