/*
 * Vertical row layout that stacks a FrameLayout header slot above a SwipeMenuLayout wrapping the
 * content view and menu view, with open and close interpolators taken from the owning
 * SwipeMenuListView. The header starts as whatever swipeMenuListView.e() returns and can later be
 * replaced with setHeaderView.
 */
package com.baidu.newbridge;

import android.view.View;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.baidu.crm.customui.swipemenulistview.SwipeMenuListView;

public class SwipeItemLayout extends LinearLayout {
    private FrameLayout headerContainer;
    private SwipeMenuLayout swipeMenuLayout;

    public SwipeItemLayout(View contentView, com.baidu.crm.customui.swipemenulistview.b menuView,SwipeMenuListView swipeMenuListView) {
        super(contentView.getContext());
        setOrientation(VERTICAL);
        Interpolator closeInterpolator = swipeMenuListView.getCloseInterpolator();
        Interpolator openInterpolator = swipeMenuListView.getOpenInterpolator();
        headerContainer = new FrameLayout(getContext());
        // -1 is MATCH_PARENT and -2 is WRAP_CONTENT, so the slot spans the row's width and takes
        // only its child's height.
        headerContainer.setLayoutParams(new LayoutParams(-1,-2));
        View headerView = swipeMenuListView.e();
        // A null header leaves the slot empty, and getHeaderView then returns null.
        if(headerView != null){
            headerContainer.addView(headerView);
        }
        // Added before swipeMenuLayout so the header sits above it in the vertical order.
        addView(headerContainer);
        swipeMenuLayout = new SwipeMenuLayout(contentView, menuView, closeInterpolator, openInterpolator);
        addView(swipeMenuLayout);
    }

    public View getHeaderView(){
        if(headerContainer.getChildCount() > 0){
            return headerContainer.getChildAt(0);
        }
        return null;
    }
    public SwipeMenuLayout getSwipeMenuLayout(){
        return swipeMenuLayout;
    }
    public void setHeaderView(View headerView){
        // Clearing first keeps at most one child, which getHeaderView relies on; a view that
        // already has a parent makes addView throw IllegalStateException.
        headerContainer.removeAllViews();
        headerContainer.addView(headerView);
    }
    public void setMenuView(com.baidu.crm.customui.swipemenulistview.b menuView) {
        swipeMenuLayout.setMenuView(menuView);
    }
}
