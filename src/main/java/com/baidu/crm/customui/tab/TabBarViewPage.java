/*
 * A horizontal row whose children act as tabs: one child is marked selected and, once a ViewPager
 * is attached, the pager is moved to match. The page-change callbacks have empty bodies, so
 * swiping the pager does not change which child is selected.
 */
package com.baidu.crm.customui.tab;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

public class TabBarViewPage extends LinearLayout implements ViewPager.OnPageChangeListener {
    private int currentTab = -1;
    private final ArrayList<Object> tabs = new ArrayList<>();
    private ViewPager viewPager;

    public interface TabChangeListener {
    }

    public TabBarViewPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    public void onPageScrollStateChanged(int state) {
    }

    public void onPageSelected(int position) {
    }

    /**
     * Ignores the current index and any index outside the children. Starting currentTab at -1 lets
     * a first call with 0 through. With three children and index 1, only child 1 ends up selected.
     */
    public void setCurrentTabViewPage(int index) {
        if ((currentTab == index) || (index < 0) || (index >= getChildCount())) {
            return;
        }
        currentTab = index;
        int i = 0;
        while (i < getChildCount()) {
            getChildAt(i).setSelected(i == index);
            i += 1;
        }
        if (viewPager != null) {
            viewPager.setCurrentItem(index);
        }
    }



    public void setTabChangeListener(TabBarViewPage.TabChangeListener listener) {
    }

    public void setViewPager(ViewPager pager) {
        if ((pager == null) || (pager.getAdapter() == null))
            throw new IllegalStateException("ViewPager or ViewPager adapter can not be NULL !");
        viewPager = pager;
        // Removing before adding keeps repeated calls from registering this listener twice.
        viewPager.removeOnPageChangeListener(this);
        viewPager.addOnPageChangeListener(this);
    }
}
