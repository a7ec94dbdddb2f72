/*
 * LinearLayout whose addItem and addChildView both append a child with the given params, so items
 * line up along the orientation in the order they are added.
 */
package com.baidu.crm.customui.add;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A LinearLayout that other code fills with items at run time.
 */
public class AddLinearLayout extends LinearLayout {

    public AddLinearLayout(@NonNull Context context) {
        super(context);
    }

    public AddLinearLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public AddLinearLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Appends the item after the current children.
     */
    public void addItem(View view, ViewGroup.LayoutParams params) {
        // A view that already has a parent makes addView throw, so callers must detach it first.
        addView(view, params);
    }

    public void addChildView(View view, ViewGroup.LayoutParams params) {
        addView(view, params);
    }
}
