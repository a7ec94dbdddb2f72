/*
 * Replaces the material AppBarLayout's default behavior so that a touch drag cuts short a running
 * fling, and a fling stops its nested scroll once the bar reaches offset zero. The constructor for
 * XML attributes places a scroller of this class into the parent behavior, so both share the same
 * fling state.
 */
package com.baidu.crm.customui.behavior;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.OverScroller;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import com.google.android.material.appbar.AppBarLayout;

import java.lang.reflect.Field;

public class CusAppBarBehavior extends AppBarLayout.Behavior {
    private OverScroller overScroller;

    public CusAppBarBehavior() {
        super();
    }

    /**
     * Runs at most once, because a non-null scroller returns early. Any reflection failure is
     * ignored, and the parent keeps its own scroller.
     */
    private void getParentScroller(Context context) {
        if (null != overScroller) {
            return;
        }
        overScroller = new OverScroller(context);
        try {
            // Walks three superclass levels up from this class to reach the class that declares
            // the scroller field, and sets it on this instance.
            Class<?> cls = this.getClass().getSuperclass().getSuperclass().getSuperclass();
            Field field = cls.getDeclaredField("scroller");
            field.setAccessible(true);
            field.set(this, overScroller);
        } catch (Exception e) {
        }
    }

    public CusAppBarBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
        getParentScroller(context);
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, int dx, int dy, int[] consumed, int type) {
        // A new touch drag stops any fling still running in the shared scroller, so the bar does
        // not keep moving under the finger.
        if (null != overScroller && !overScroller.isFinished() && type == ViewCompat.TYPE_TOUCH) {
            overScroller.abortAnimation();
        }
        // For a fling, an offset of zero means the bar is fully expanded, so the target's nested
        // scroll is stopped before the parent handles it.
        if (type == ViewCompat.TYPE_NON_TOUCH && getTopAndBottomOffset() == 0) {
            // 惯性滑动到顶部时停止嵌套滚动
            ViewCompat.stopNestedScroll(target, type);
        }
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type);
    }
}
