/*
 * FrameLayout with two public ways to add a child with given layout params. Both just call
 * addView, so each new child is appended and drawn above the earlier ones.
 */
package com.baidu.crm.customui.add;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A FrameLayout that other code fills with child views at run time.
 */
public class AddFrameLayout extends FrameLayout {

    public AddFrameLayout(@NonNull Context context) {
        super(context);
    }

    public AddFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public AddFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Adds the view on top of the current children.
     */
    public void addChild(View view, ViewGroup.LayoutParams params) {
        // A view that already has a parent makes addView throw, so callers must detach it first.
        addView(view, params);
    }

    public void addChildView(View view, ViewGroup.LayoutParams params) {
        addView(view, params);
    }
}
