/*
 * Abstract FrameLayout base for custom views backed by a layout. Both shorter constructors forward
 * to the three-argument one, passing null attrs and style 0 when the view is created in code.
 */
package com.baidu.crm.customui.baseview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A custom view built from a layout: the constructor reads the XML attributes
 * (getAttributeSet), inflates getLayoutId() into the view (0 inflates nothing) and then calls
 * init(), where subclasses look up their children.
 */
public abstract class BaseView extends FrameLayout {

    public BaseView(@NonNull Context context) {
        this(context, null);
    }

    public BaseView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // These hooks run from the base constructor, before the subclass's field initialisers, so
        // a subclass field with an initialiser is reset after init, losing anything init stored in
        // it.
        getAttributeSet(context, attrs);
        int layoutId = getLayoutId(context);
        if (layoutId != 0) {
            // With attachToRoot true, the inflated layout is added as a child of this FrameLayout.
            LayoutInflater.from(context).inflate(layoutId, this, true);
        }
        init(context);
    }

    /**
     * Reads the view's XML attributes; runs before the layout is inflated.
     */
    protected void getAttributeSet(Context context, AttributeSet attrs) {
    }

    protected abstract int getLayoutId(Context context);

    protected abstract void init(Context context);
}
