/*
 * Abstract LinearLayout that subclasses fill from a layout resource. The shorter constructors
 * chain to the three-argument one with null attrs and style 0, so the setup runs exactly once.
 */
package com.baidu.crm.customui.baseview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * The LinearLayout form of BaseView: reads the XML attributes, inflates getLayoutId() into the
 * view (0 inflates nothing) and then calls init().
 */
public abstract class BaseLinearView extends LinearLayout {

    public BaseLinearView(@NonNull Context context) {
        this(context, null);
    }

    public BaseLinearView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseLinearView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Called from the base constructor, before the subclass's field initialisers, so
        // getAttributeSet, getLayoutId and init see those fields at their defaults; attrs is null
        // when the view is created in code.
        getAttributeSet(context, attrs);
        int layoutId = getLayoutId(context);
        if (layoutId != 0) {
            LayoutInflater.from(context).inflate(layoutId, this, true);
        }
        init(context);
    }

    /**
     * The default ignores the attributes; override it to read them.
     */
    protected void getAttributeSet(Context context, AttributeSet attrs) {
    }

    protected abstract int getLayoutId(Context context);

    protected abstract void init(Context context);
}
