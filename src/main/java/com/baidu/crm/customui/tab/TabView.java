/*
 * A horizontal LinearLayout that holds only tab-selection state: two selection listeners, a
 * selected tag, a select-enable switch and a text size. Each value is read or written through its
 * own accessor. The class creates no child views and adds no click handling, and selectEnable and
 * textSize have setters only.
 */
package com.baidu.crm.customui.tab;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.baidu.newbridge.OnTabClickSelectListener;
import com.baidu.newbridge.OnTabSelectListener;

public class TabView extends LinearLayout {
    private OnTabSelectListener onTabSelectListener;
    private OnTabClickSelectListener onTabClickSelectListener;
    private String selectTab;
    /**
     * Starts true, and only its setter changes it.
     */
    private boolean selectEnable = true;
    private int textSize;

    public TabView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TabView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Only sets horizontal orientation; both constructors call it after the superclass
     * constructor.
     */
    private void init( Context paramContext) {
        setOrientation(HORIZONTAL);
    }


    public OnTabSelectListener getOnTabSelectListener() {
        return onTabSelectListener;
    }

    public OnTabClickSelectListener getOnTabClickSelectListener() {
        return onTabClickSelectListener;
    }

    public String getSelectTab() {
        return selectTab;
    }

    public void setOnTabSelectListener(OnTabSelectListener onTabSelectListener) {
        this.onTabSelectListener = onTabSelectListener;
    }

    public void setOnTabClickSelectListener(OnTabClickSelectListener onTabSelectListener) {
        this.onTabClickSelectListener = onTabSelectListener;
    }

    public void setSelectEnable(boolean selectEnable) {
        this.selectEnable = selectEnable;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }
}
