/*
 * A horizontal strip of TabTextView tabs keyed by string tags. A click selects a tab, restyles
 * every tab and notifies the listeners. All tabs sit in tabContainer, which is either this view
 * or, once scrolling is on, an inner row inside a HorizontalScrollView. Clicks and
 * selectTabSilently both go through selectTab, which updates the highlight with updateSelection
 * and then posts a centring scroll. setCanScroll and setLineTop must be called before tabs are
 * added, because addTab reads both when it builds each tab.
 */
package com.baidu.crm.customui.tab;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.baidu.crm.customui.add.AddLinearLayout;
import com.baidu.newbridge.DensityUtil2;
import com.baidu.newbridge.OnTabClickSelectListener;
import com.baidu.newbridge.OnTabSelectListener;
import com.baidu.newbridge.TabTextView;

public class SelectTabView extends AddLinearLayout {

    private OnTabSelectListener onTabSelectListener;
    private OnTabClickSelectListener onTabClickSelectListener;
    /**
     * Tag last passed to updateSelection. It is used to skip repeat selections and is stored even
     * when selectEnable is false.
     */
    private String selectTab;
    private boolean selectEnable = true;
    /**
     * When true, new tabs show their line on top, and layoutTabs puts content padding at the
     * bottom instead of the top.
     */
    private boolean lineTop;

    private HorizontalScrollView scrollView;
    /**
     * Parent of all tabs: the inner row of scrollView when canScroll is set, otherwise this view.
     */
    private AddLinearLayout tabContainer;
    private boolean canScroll;
    private boolean autoWidth;
    private int maxNum;

    private View.OnScrollChangeListener onTabScrollChangeListener;

    public SelectTabView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SelectTabView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);

        setupScrollView();

    }


    /**
     * Rebuilds the container for the current canScroll value. Tabs in an old inner row go away
     * with the removed scroll view. Tabs already added directly to this view stay there and are
     * not moved into a new inner row.
     */
    private void setupScrollView() {

        if (canScroll) {
            if (scrollView != null) {
                removeView(scrollView);
            }
            scrollView = new HorizontalScrollView(getContext());
            scrollView.setHorizontalScrollBarEnabled(false);
            LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            addChildView(scrollView, params);

            tabContainer = new AddLinearLayout(getContext());
            tabContainer.setOrientation(LinearLayout.HORIZONTAL);
            tabContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            scrollView.addView(tabContainer);
            scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    if (onTabScrollChangeListener!=null){
                        onTabScrollChangeListener. onScrollChange(v,scrollX,scrollY,oldScrollX,oldScrollY);
                    }
                }
            });

        } else {
            if (scrollView != null) {
                removeView(scrollView);
            }

            scrollView = null;
            tabContainer = this;
        }
    }

    /**
     * Adds one tab, and ignores an empty or null tag. The tag serves both as the view tag used by
     * every lookup and as the value passed to selectTab on click.
     */
    public void addTab( String tag,  String name) {
        if (TextUtils.isEmpty(tag)) {
            return;
        }
        TabTextView tabText = new TabTextView(getContext(),name);
        if (lineTop) {
            tabText.showLineOnTop();
        }
        tabText.setTag(tag);
        tabText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(tag, true);
            }
        });
        // Without scrolling, width 0 with weight 1 shares the width evenly. With scrolling, tabs
        // wrap their text and every tab except the first gets a 16 dp left gap. Height is 56 dp in
        // both cases.
        LayoutParams tabTextParams = new LayoutParams(0, DensityUtil2.dp(getContext(), 56.0F));
        if (canScroll) {
            tabTextParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, DensityUtil2.dp(getContext(), 56.0F));
            if (tabContainer.getChildCount() != 0) {
                tabTextParams.leftMargin = DensityUtil2.dp(16.0F);
            }
        } else {
            tabTextParams.weight = 1.0F;
        }

        tabText.setContentPadding(0, DensityUtil2.dp(getContext(), 4.0F), 0, 0);
        tabContainer.addView(tabText, tabTextParams);
    }

    /**
     * Like addTab, but the width always wraps whatever canScroll is, and the caller's left and
     * right margins are converted through DensityUtil2.dp.
     */
    public void addTabWithMargin( String tag,  String name,int leftMargin,int rightMargin) {
        if (TextUtils.isEmpty(tag)) {
            return;
        }
        TabTextView tabText = new TabTextView(getContext(),name);
        if (lineTop) {
            tabText.showLineOnTop();
        }
        tabText.setTag(tag);
        tabText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(tag, true);
            }
        });
        LayoutParams tabTextParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, DensityUtil2.dp(getContext(), 56.0F));
        tabText.setContentPadding(0, DensityUtil2.dp(getContext(), 4.0F), 0, 0);
        tabTextParams.leftMargin=DensityUtil2.dp(leftMargin);
        tabTextParams.rightMargin=DensityUtil2.dp(rightMargin);
        tabContainer.addView(tabText, tabTextParams);
    }

    /**
     * Scans tabContainer in order and returns the first child whose tag equals the argument, or
     * null. Every child is cast to TabTextView, so the container must hold only tabs.
     */
    public TabTextView findTabByTag( String tag) {
        int childCount = tabContainer.getChildCount();
        for (int i = 0; i < childCount; i++) {
            TabTextView child = (TabTextView) tabContainer.getChildAt(i);
            if (tag.equals(child.getTag())) {
                return child;
            }
        }
        return null;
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


    public TabTextView getTabView( String tag) {
        return (TabTextView) findViewWithTag(tag);
    }

    public void hideTabPoint( String s) {
        TabTextView tabView = findTabByTag(s);
        if (tabView != null) {
            tabView.setShowPoint(false);
        }
    }

    /**
     * Deferred with post so the scroll runs on a later pass of the UI thread, after pending layout
     * has normally given the tab and the scroll view their sizes.
     */
    public void postScrollToTab( final String tag) {
        if (!canScroll) {
            return;
        }
        post(() -> scrollToTab(tag));
    }

    private void scrollToTab( final String tag) {
        if (tabContainer == null || scrollView == null) {
            return;
        }
        View tabView = tabContainer.findViewWithTag(tag);
        if (tabView == null) {
            return;
        }
        int[] location1 = new int[2];
         tabView.getLocationOnScreen(location1);

        int[] location2 = new int[2];
        tabContainer.getLocationOnScreen(location2);

        // offset is the gap to the left of a centred tab, and scrollTo is the tab's screen x plus
        // half its width minus that gap. For example, a 400 px scroll view and a 100 px tab at
        // screen x 500 give offset 150 and scrollTo 400, which smoothScrollBy treats as a relative
        // distance.
        int scrollViewWidth = scrollView.getMeasuredWidth();
        int offset = scrollViewWidth / 2 - tabView.getWidth() / 2;
        int scrollTo = location1[0] + tabView.getWidth() / 2 - offset;

        scrollView.smoothScrollBy(scrollTo, 0);
    }

    /**
     * Same as a click except that fromUser is false; the listeners are still notified.
     */
    public void selectTabSilently(final String tab) {
        selectTab(tab, false);
    }


    /**
     * Both listeners run only when updateSelection reports a change, but the scroll is posted
     * every time, even for a tab that is already selected.
     */
    public void selectTab(final String tab, final boolean fromUser) {
        if (TextUtils.isEmpty(tab)) {
            return;
        }
        if (updateSelection(tab)) {
            if (onTabSelectListener != null) {
                onTabSelectListener.onTabSelect(tab);
            }
            if (onTabClickSelectListener != null) {
                onTabClickSelectListener.onTabSelect(tab, fromUser);
            }
        }
        postScrollToTab(tab);
    }

    /**
     * Returns true only when the highlight changed. Selecting "a" twice returns true and then
     * false. With selectEnable off, "a" is still stored, so a later call with "a" returns false
     * even after the switch is turned back on.
     */
    public boolean updateSelection( String tab) {
        if (TextUtils.isEmpty(tab)) {
            return false;
        }
        if (tab.equals(selectTab)) {
            return false;
        }
        selectTab = tab;
        if (!selectEnable) {
            return false;
        }
        int childCount = tabContainer.getChildCount();
        // The tab whose tag matches ends up selected and all others are cleared; if no tag
        // matches, every tab is cleared.
        for (int i = 0; i < childCount; i++) {
            TabTextView child = (TabTextView) tabContainer.getChildAt(i);
            if (tab.equals(child.getTag())) {
                child.setSelect(true);
            } else {
                child.setSelect(false);
            }
        }
        return true;
    }

    public void setAutoWidth(boolean autoWidth) {
        this.autoWidth = autoWidth;
    }

    /**
     * Rebuilds the container at once, so call this before adding tabs.
     */
    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
        setupScrollView();
    }

    public void setTabPoint(final int type, final int id, final int visible) {
        int childCount = tabContainer.getChildCount();
        for (int i = 0; i < childCount; i++) {
            TabTextView child = (TabTextView) tabContainer.getChildAt(i);
            child.setPoint(type, id, visible);
        }
    }


    /**
     * Restyles every TabTextView child and sets its height to height dp. A tab without layout
     * params gets width 0 with weight 1. drawablePadding becomes bottom padding when lineTop is
     * set and top padding otherwise.
     */
    public void layoutTabs(int color, int normalColor,
                           int weight, int drawablePadding, int height) {

        for (int i = 0; i < tabContainer.getChildCount(); i++) {
            View child = tabContainer.getChildAt(i);
            if (child instanceof TabTextView) {
                TabTextView mainTabText = (TabTextView) child;
                mainTabText.setTabStyle(color, normalColor, weight, drawablePadding);
                ViewGroup.LayoutParams params = mainTabText.getLayoutParams();
                if (params != null) {
                    params.height = DensityUtil2.dp(getContext(), height);
                } else {
                    LayoutParams tabTextParams = new LayoutParams(0, DensityUtil2.dp(getContext(), height));
                    tabTextParams.weight = 1.0F;
                    child.setLayoutParams(tabTextParams);
                }

                if (lineTop) {
                    mainTabText.setContentPadding(0, 0, 0, DensityUtil2.dp(drawablePadding));
                } else {
                    mainTabText.setContentPadding(0, DensityUtil2.dp(drawablePadding), 0, 0);
                }
            }
        }
    }

    public void setLineTop(boolean lineTop) {
        this.lineTop = lineTop;
    }

    public void setMaxNum(int maxNum) {
        this.maxNum = maxNum;
    }

    public void setOnTabScrollChangeListener(View.OnScrollChangeListener onTabScrollChangeListener) {
        this.onTabScrollChangeListener = onTabScrollChangeListener;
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

    public void setTabStyle(int textSize, int textColor) {
        for (int i = 0; i < tabContainer.getChildCount(); i++) {
            View child = tabContainer.getChildAt(i);
            if (child instanceof TabTextView) {
                TabTextView tabText = (TabTextView) child;
                tabText.setTextStyle(textSize, textColor);
            }
        }
    }

}
