/*
 * Extends ListView with a footer that holds a loading or message view. It calls a listener once
 * each time the list is scrolled to its last data row, shows or hides a back-to-top view, and
 * forwards touch and scroll events to a ListEventListener. The constructors call initView, which
 * builds the loading view at once but posts initFooter, so the footer container and the scroll
 * listener exist only after that posted task runs. Nested-scrolling calls are passed to a
 * NestedScrollingChildHelper. With loadStyle at -1, the loading view's style is worked out again
 * from the adapter each time a show method runs.
 */
package com.baidu.crm.customui.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.NestedScrollingChildHelper;

import com.baidu.crm.customui.loading.ViewLoading;
import com.baidu.newbridge.ListEventListener;
import com.baidu.newbridge.ListScrollListener;
import com.baidu.newbridge.AnimationDirection;
import com.baidu.newbridge.ViewAnimator;
import com.baidu.newbridge.DensityUtil2;
import com.baidu.newbridge.LoadingConfig;

public class ScrollListView extends ListView {

    private NestedScrollingChildHelper nestedScrollingHelper;
    /**
     * Tracks whether backTopView is shown, so the animation runs only when the state changes.
     */
    private boolean backTopVisible;
    private int backTopDistance;
    /**
     * First visible position above which the back-to-top view appears; initView sets it to 1, so
     * the view shows once position 2 or later is first on screen.
     */
    private int scrollThreshold;
    private View backTopView;
    private View.OnClickListener topClickListener;
    private boolean scrollEnabled = true;
    /**
     * -1 picks the style automatically in updateLoadingStyle; 0, 1 and 2 force that style.
     */
    private int loadStyle = -1;

    private ListEventListener listEventListener;
    private ListScrollListener listScrollListener;

    private ViewLoading loadingView;
    private View.OnClickListener errorClickListener;

    private LinearLayout footerContainer;

    /**
     * Latch that allows one onLoadMore per arrival at the bottom; it is cleared after the call and
     * set again only when the list leaves the bottom.
     */
    private boolean canLoadMore = true;
    private boolean reachedBottom;

    /**
     * First position, first child top and first child height from the previous onScroll call, used
     * to compute the scroll delta of the next call.
     */
    private int firstVisibleItem, childTop, childHeight;

    /**
     * Returns the first child's top offset, which is zero or negative while it is partly scrolled
     * off; returns 0 when there are no children.
     */
    private int getScrollYDistance() {
        View child = getChildAt(0);
        if (child == null) {
            return 0;
        }
        int top = child.getTop();
        return top;
    }

    /**
     * A pos outside 0..childCount appends. Before initFooter has run, the add is posted; since
     * initFooter was posted first, it runs earlier in the queue.
     */
    private void addFooterChild(View view, int pos) {
        if (footerContainer != null) {
            if (pos >= 0 && pos <= footerContainer.getChildCount()) {
                footerContainer.addView(view, pos);
            } else {
                footerContainer.addView(view);
            }
        } else {
            post(() -> addChildAt(pos, view));
        }
    }

    /**
     * Example: 1 header, 1 footer (the loading container) and 10 data rows give totalItems 12,
     * reduced to 10; with first 5 and visibleCount 6, 11 > 10, so the bottom is reached.
     */
    private void handleScroll(int first, int visibleCount, int totalItems) {
        // totalItems包含header及footer，做占位，不参与触底滚动计算
        totalItems = totalItems - getHeaderViewsCount() - getFooterViewsCount();
        // The totalItems > 0 check means a list with no data rows never counts as at the bottom.
        if (first + visibleCount > totalItems && totalItems > 0) {
            reachedBottom = true;
        } else {
            reachedBottom = false;
            canLoadMore = true;
        }
        if (canLoadMore && reachedBottom && listScrollListener != null) {
            listScrollListener.onLoadMore();
            canLoadMore = false;
        }

        int distance = getScrollYDistance();
        // Compares a position, not a pixel distance, against scrollThreshold.
        if (first > scrollThreshold) {
            if (!backTopVisible) {
                showBackTop();
            }
        } else {
            if (backTopVisible) {
                hideBackTop();
            }
        }
    }

    /**
     * Starts in the progress state with 20dp vertical padding, or 80dp when style 1 is forced.
     */
    private void initLoadingView(Context context) {
        loadingView = new ViewLoading(context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        loadingView.setLayoutParams(lp);
        loadingView.showProgressDefault();
        if (errorClickListener != null) {
            loadingView.setErrorClick(errorClickListener);
        }
        int paddings = DensityUtil2.dip2px(getContext(), 20.0F);
        if (loadStyle == 1) {
            paddings = DensityUtil2.dip2px(getContext(), 80.0F);
        }
        loadingView.setPadding(0, paddings, 0, paddings);
    }

    private void initView(Context context) {
        // The helper must exist before setNestedScrollingEnabled, because that override passes the
        // call to it.
        nestedScrollingHelper = new NestedScrollingChildHelper(this);
        scrollThreshold = 1;
        initLoadingView(context);
        post(this::initFooter);
        setNestedScrollingEnabled(true);
    }

    /**
     * Wraps the loading view in a vertical, centred container added as a list footer, so
     * getFooterViewsCount includes it. Any OnScrollListener set before this posted task runs is
     * replaced.
     */
    private void initFooter() {
        footerContainer = new LinearLayout(getContext());
        LayoutParams alp_load = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        footerContainer.setLayoutParams(alp_load);
        footerContainer.setGravity(Gravity.CENTER);
        footerContainer.setOrientation(LinearLayout.VERTICAL);
        footerContainer.addView(loadingView);
        addFooterView(footerContainer);
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                if (listEventListener != null) {
                    if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                        listEventListener.onStop();
                    } else {
                        listEventListener.onScroll();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int first, int visibleCount, int totalItems) {
                // Delta worked out from the previous call. Same first item: prev top -10, now -30,
                // gives 20. Moved forward: prev top -40, height 100, now top -5, gives 65. Moved
                // back: prev top -5, new top -80, height 100, gives -25.
                View child = getChildAt(0);
                int top = child == null ? 0 : child.getTop();
                int height = child == null ? 0 : child.getMeasuredHeight();
                int scrollYDistance;
                if (first == firstVisibleItem) {
                    scrollYDistance = childTop - top;
                } else if (first > firstVisibleItem) {
                    scrollYDistance = childTop + childHeight + Math.abs(top);
                } else {
                    scrollYDistance = (Math.abs(childTop) + top + height) * -1;
                }
                // Previous-state fields are updated only after the callbacks, so each call
                // compares against the one before it.
                handleScroll(first, visibleCount, totalItems);
                if (listEventListener != null) {
                    listEventListener.onScrolling(first);
                    listEventListener.onScrolling(first, visibleCount);
                    listEventListener.onScrolling(first, visibleCount, scrollYDistance);
                }
                childHeight = height;
                childTop = top;
                firstVisibleItem = first;
            }
        });
    }

    /**
     * -1 appends. It does nothing if the container still does not exist.
     */
    private void addChildAt(int pos, View view) {
        if (footerContainer != null) {
            if (pos == -1) {
                footerContainer.addView(view);
            } else {
                footerContainer.addView(view, pos);
            }
        }
    }

    /**
     * In auto mode, no adapter, or an adapter count equal to headers plus footers (no data rows),
     * chooses style 1 with 80dp padding; otherwise style 0 with 20dp. Style 2 uses 15dp.
     */
    private void updateLoadingStyle() {
        int style = loadStyle;
        if (loadStyle == -1) {
            int extraSize = getHeaderViewsCount() + getFooterViewsCount();
            if (getAdapter() == null || getAdapter().getCount() == extraSize) {
                style = 1;
            } else {
                style = 0;
            }
        }
        if (style == 1) {
            loadingView.setStyle(1);
            int paddings = DensityUtil2.dip2px(getContext(), 80.0F);
            loadingView.setPadding(0, paddings, 0, paddings);
        } else if (style == 2) {
            loadingView.setStyle(2);
            int paddings = DensityUtil2.dip2px(getContext(), 15.0F);
            loadingView.setPadding(0, paddings, 0, paddings);
        } else {
            loadingView.setStyle(0);
            int paddings = DensityUtil2.dip2px(getContext(), 20.0F);
            loadingView.setPadding(0, paddings, 0, paddings);
        }
    }

    private void showBackTop() {
        if (backTopView == null) {
            return;
        }
        ViewAnimator.animate(backTopView, AnimationDirection.SHOW);
        backTopView.setVisibility(VISIBLE);
        backTopVisible = true;
    }

    /**
     * Reapplies the style without changing what the loading view displays.
     */
    public void refreshLoadingStyle() {
        if (loadingView == null) {
            return;
        }
        updateLoadingStyle();
    }

    @Override
    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        return nestedScrollingHelper.dispatchNestedFling(velocityX, velocityY, consumed);
    }

    @Override
    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        return nestedScrollingHelper.dispatchNestedPreFling(velocityX, velocityY);
    }

    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        return nestedScrollingHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow) {
        return nestedScrollingHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN && listEventListener != null) {
            listEventListener.onDown();
        }
        if (listEventListener != null) {
            listEventListener.onTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    public LoadingConfig getCopyConfig() {
        return this.loadingView.getCopyConfig();
    }

    public ViewLoading getViewLoading() {
        return loadingView;
    }

    @Override
    public boolean hasNestedScrollingParent() {
        return nestedScrollingHelper.hasNestedScrollingParent();
    }

    public ScrollListView(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public ScrollListView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ScrollListView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public void appendView(View view) {
        addFooterChild(view, -1);
    }

    /**
     * Index 0 places the view above the loading view in the footer.
     */
    public void prependView(View view) {
        addFooterChild(view, 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When scrollEnabled is false, the list neither intercepts nor handles touches, so
        // dragging does not scroll it; events still reach its children.
        return scrollEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return scrollEnabled && super.onTouchEvent(ev);
    }

    /**
     * Only hides the loading view; the footer container stays in the list.
     */
    public void hideLoading() {
        if (loadingView == null) {
            return;
        }
        loadingView.setVisibility(GONE);
    }

    /**
     * Sets the view to GONE right after starting the hide animation and clears the flag so
     * showBackTop can run again.
     */
    public void hideBackTop() {
        if (backTopView == null) {
            return;
        }
        ViewAnimator.animate(backTopView, AnimationDirection.HIDE);
        backTopView.setVisibility(GONE);
        backTopVisible = false;
    }

    @Override
    public boolean isNestedScrollingEnabled() {
        return nestedScrollingHelper.isNestedScrollingEnabled();
    }

    public void setBackTopDistance(int backTopDistance) {
        this.backTopDistance = backTopDistance;
    }

    public void setCurrentConfig(LoadingConfig config) {
        this.loadingView.setCurrentConfig(config);
    }

    public void setListScrollListener(ListScrollListener listScrollListener) {
        this.listScrollListener = listScrollListener;
    }

    @Override
    public void setNestedScrollingEnabled(boolean enabled) {
        nestedScrollingHelper.setNestedScrollingEnabled(enabled);
    }

    /**
     * Stored so initLoadingView can use it, and applied at once if the loading view already
     * exists.
     */
    public void setOnErrorClickListener(View.OnClickListener onClickListener) {
        this.errorClickListener = onClickListener;
        if (loadingView != null) {
            loadingView.setErrorClick(onClickListener);
        }
    }

    public void setOnListEventListener(ListEventListener listEventListener) {
        this.listEventListener = listEventListener;
    }

    public void setScrollEnabled(boolean enable) {
        this.scrollEnabled = enable;
    }

    public void setTopClickListener(View.OnClickListener topClickListener) {
        this.topClickListener = topClickListener;
    }

    /**
     * Takes effect on the next show method or refreshLoadingStyle call.
     */
    public void setViewLoadStyle(int loadStyle) {
        this.loadStyle = loadStyle;
    }

    @Override
    public boolean startNestedScroll(int axes) {
        return nestedScrollingHelper.startNestedScroll(axes);
    }

    @Override
    public void stopNestedScroll() {
        nestedScrollingHelper.stopNestedScroll();
    }

    /**
     * Does nothing before initFooter has run or when view is null.
     */
    public void removeFooterChild(View view) {
        if (footerContainer == null || view == null) {
            return;
        }
        footerContainer.removeView(view);
    }

    /**
     * Same behaviour as showMessage: the style is recalculated, then the text is shown.
     */
    public void showError(String errorMsg) {
        if (loadingView == null) {
            return;
        }
        updateLoadingStyle();
        loadingView.showMessageDefault(errorMsg);
    }

    public void showMessage(String msg) {
        if (loadingView == null) {
            return;
        }
        updateLoadingStyle();
        loadingView.showMessageDefault(msg);
    }

    /**
     * The style is recalculated first, so in auto mode an empty list gets the larger 80dp padding.
     */
    public void showLoading() {
        if (loadingView == null) {
            return;
        }
        updateLoadingStyle();
        loadingView.showProgressDefault();
    }
}
