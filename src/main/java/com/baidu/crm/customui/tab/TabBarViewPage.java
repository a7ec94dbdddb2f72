package com.baidu.crm.customui.tab;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

/**
 * Horizontal tab bar that mirrors a ViewPager. Tab index equals child index.
 */
public class TabBarViewPage extends LinearLayout implements ViewPager.OnPageChangeListener {
    private int currentTab = -1;
    private final ArrayList<Object> tabs = new ArrayList<>();
    private ViewPager viewPager;

    public interface TabChangeListener {
    }

    public TabBarViewPage(Context paramContext, AttributeSet paramAttributeSet) {
        super(paramContext, paramAttributeSet);
        setOrientation(HORIZONTAL);
    }

    public void onPageScrolled(int paramInt1, float paramFloat, int paramInt2) {
    }

    public void onPageScrollStateChanged(int paramInt) {
    }

    public void onPageSelected(int paramInt) {
    }

    public void setCurrentTabViewPage(int paramInt) {
        // Repeat selections and indexes outside tabs are ignored. The pager is never asked for an
        // invalid item.
        if ((currentTab == paramInt) || (paramInt < 0) || (paramInt >= getChildCount())) {
            return;
        }
        currentTab = paramInt;
        int i = 0;
        while (i < getChildCount()) {
            // Selection state is set by child position, so children must be added in the same
            // order as tabs.
            getChildAt(i).setSelected(i == paramInt);
            i += 1;
        }
        if (viewPager != null) {
            viewPager.setCurrentItem(paramInt);
        }
    }



    public void setTabChangeListener(TabBarViewPage.TabChangeListener paramTabChangeListener) {
    }

    public void setViewPager(ViewPager paramViewPager) {
        // Rejects a pager without an adapter, because setCurrentItem is later called on it.
        if ((paramViewPager == null) || (paramViewPager.getAdapter() == null))
            throw new IllegalStateException("ViewPager or ViewPager adapter can not be NULL !");
        viewPager = paramViewPager;
        // Removing first keeps this bar registered only once if the same pager is set again.
        viewPager.removeOnPageChangeListener(this);
        viewPager.addOnPageChangeListener(this);
    }
}
