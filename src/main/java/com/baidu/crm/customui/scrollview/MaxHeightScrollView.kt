/*
 * Caps a ScrollView's height at a value given in dp, so it grows with its content up to that cap
 * and scrolls past it. setMaxHeight converts the cap to pixels and asks for a new layout, and
 * onMeasure then applies the cap to the height spec the parent offers.
 */
package com.baidu.crm.customui.scrollview

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.ScrollView

/**
 * 可限制最大高度的ScrollView，内容超出最大高度时滚动
 */
class MaxHeightScrollView : ScrollView {

    /**
     * 最大高度(px)，0表示不限制
     */
    private var maxHeightPx = 0

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * @param maxHeight 最大高度(dp)，0或负数表示不限制
     */
    fun setMaxHeight(maxHeight: Int) {
        maxHeightPx = if (maxHeight > 0) {
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, maxHeight.toFloat(), resources.displayMetrics).toInt()
        } else {
            0
        }
        requestLayout()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var heightSpec = heightMeasureSpec
        if (maxHeightPx > 0) {
            val size = MeasureSpec.getSize(heightMeasureSpec)
            val mode = MeasureSpec.getMode(heightMeasureSpec)
            // UNSPECIFIED carries no usable size, so only the cap applies; otherwise the smaller
            // value wins, e.g. parent 500 px with cap 400 px gives 400 px.
            val limit = if (mode == MeasureSpec.UNSPECIFIED) maxHeightPx else minOf(size, maxHeightPx)
            // AT_MOST even when the parent asked for EXACTLY, so short content stays shorter than
            // the cap.
            heightSpec = MeasureSpec.makeMeasureSpec(limit, MeasureSpec.AT_MOST)
        }
        super.onMeasure(widthMeasureSpec, heightSpec)
    }
}
