/*
 * Abstract FrameLayout whose three constructors all run the same initView, so a subclass gets its
 * layout and its init call whichever constructor the system or the code uses.
 */
package com.baidu.crm.customui.baseview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 可自己添加子view的FrameLayout基类：构造时先加载getLayoutId的布局(为0则不加载)，再调用init
 */
public abstract class BaseAddView extends FrameLayout {

    public BaseAddView(@NonNull Context context) {
        super(context);
        // initView runs before the subclass's field initialisers and constructor body, so
        // getLayoutId and init must not depend on them.
        initView(context);
    }

    public BaseAddView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public BaseAddView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        int layoutId = getLayoutId(context);
        if (layoutId != 0) {
            // Attaching to this view makes the layout's root a child, below any views init adds
            // afterwards.
            LayoutInflater.from(context).inflate(layoutId, this, true);
        }
        init(context);
    }

    protected abstract int getLayoutId(Context context);

    protected abstract void init(Context context);
}
