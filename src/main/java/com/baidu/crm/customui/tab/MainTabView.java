/*
 * A horizontal LinearLayout that stores a tab-change listener and a current fragment tag so
 * callers can read them back. The listener is returned exactly as its setter received it. The
 * fragment tag starts as an empty string and nothing here changes it.
 */
package com.baidu.crm.customui.tab;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TabHost;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.baidu.newbridge.OnDragCompeteListener;

import java.util.ArrayList;
import java.util.List;

public class MainTabView extends LinearLayout {

    private TabHost.OnTabChangeListener onTabChangeListener;
    private List<Object> tabs = new ArrayList<>();

    //当前fragment的tag标识
    private String currentFragmentTag = "";

    public MainTabView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MainTabView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public String getCurrentFragmentTag() {
        return currentFragmentTag;
    }

    /**
     * Returns null whatever was passed to setOnDragCompeteListener, because that setter keeps no
     * reference.
     */
    public OnDragCompeteListener getOnDragCompeteListener() {
        return null;
    }

    public TabHost.OnTabChangeListener getOnTabChangeListener() {
        return onTabChangeListener;
    }

    public void setOnDragCompeteListener( OnDragCompeteListener onDragCompeteListener) {
    }

    public void setOnTabChangeListener( TabHost.OnTabChangeListener onTabChangeListener) {
        this.onTabChangeListener = onTabChangeListener;
    }
}
