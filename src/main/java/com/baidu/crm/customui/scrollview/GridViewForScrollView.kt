/*
 * Makes a GridView measure the full height of all its rows instead of scrolling itself, so an
 * enclosing scroll container scrolls the whole grid.
 */
package com.baidu.crm.customui.scrollview

import android.content.Context
import android.util.AttributeSet
import android.widget.GridView

/**
 * 放在ScrollView中的GridView：不自己滚动，高度撑开显示全部条目
 */
class GridViewForScrollView : GridView {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * The parent's height limit is dropped; shifting by two keeps the size within the bits a
     * MeasureSpec has for it, since its top two bits hold the mode.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // AT_MOST配最大高度，GridView会按全部条目计算高度
        val expandSpec = MeasureSpec.makeMeasureSpec(Int.MAX_VALUE shr 2, MeasureSpec.AT_MOST)
        super.onMeasure(widthMeasureSpec, expandSpec)
    }
}
