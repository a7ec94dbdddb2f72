package com.baidu.crm.customui.behavior;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;

import com.baidu.crm.customui.listview.page.PageListView;
import com.baidu.newbridge.CusScrollChangeListener;
import com.baidu.newbridge.ListEventListener;

/**
 * A NestedScrollView that attaches its own list-event listener to any PageListView child that
 * takes part in a nested scroll.
 */
public class ANestedScrollView extends NestedScrollView {

    public ANestedScrollView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ANestedScrollView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnCusScrollChangeListener(CusScrollChangeListener listener) {

    }

    //滚动监听未保存, 始终返回空
    static CusScrollChangeListener getCusScrollListener(ANestedScrollView view) {
        return null;
    }

    /**
     * 嵌套滑动前, 给PageListView设置滚动事件
     *
     * @param target the descendant view that started the nested scroll
     * @param type   the type of input which cause this to happen
     */
    @Override
    public void onNestedPreScroll(@NonNull View target, int dx, int dy, @NonNull int[] consumed, int type) {
        // The parent handles the pre-scroll first, so the listener is attached only after the
        // default consumption of dx and dy.
        super.onNestedPreScroll(target, dx, dy, consumed, type);
        // This runs on every pre-scroll pass, so the same listener is set again each time. Only
        // PageListView targets get it; other nested-scrolling children are ignored.
        if (target instanceof PageListView) {
            PageListView pageListView = (PageListView) target;
            //设置滚动事件
            pageListView.setListEventListener(scrollEventListener);
        }
    }

    /**
     * 嵌套滑动结束
     *
     * @param target the descendant view that started the nested scroll
     * @param type   the type of input which cause this to happen
     */
    @Override
    public void onStopNestedScroll(@NonNull View target, int type) {
        super.onStopNestedScroll(target, type);
        if (target instanceof PageListView) {
            PageListView pageListView = (PageListView) target;
        }
    }

    /**
     * There is one listener per view, created with the view, and it is shared by every
     * PageListView child that scrolls.
     */
    private ListEventListener scrollEventListener = new ListEventListener() {

        @Override
        public void onScrolling(int listY) {
            CusScrollChangeListener cusScrollChangeListener = getCusScrollListener(ANestedScrollView.this);
        }

        @Override
        public void onStop() {
            CusScrollChangeListener cusScrollChangeListener = getCusScrollListener(ANestedScrollView.this);
        }
    };
}
