/*
 * Lets a grid sit inside a scrolling parent at its full content height: it always measures itself
 * with a near-unbounded AT_MOST height, so every row is laid out instead of the grid scrolling
 * internally.
 */
package com.baidu.crm.customui.formmanager.view.subview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class DynamicGridView extends GridView {


    public DynamicGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public DynamicGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Measure with an unbounded height so the grid shows all of its rows
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // MeasureSpec keeps the mode in the top two bits of the int, so Integer.MAX_VALUE >> 2 is
        // the largest size that still fits.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
