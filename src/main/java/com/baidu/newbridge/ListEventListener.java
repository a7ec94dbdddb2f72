/*
 * All callbacks are empty, so subclasses override only what they need. The onScrolling overloads
 * differ only in which of first position, visible count and dy they receive.
 */
package com.baidu.newbridge;

import android.view.MotionEvent;

/**
 * 列表的滑动与触摸事件，默认空实现，按需覆写
 */
public abstract class ListEventListener {

    /**
     * 滑动停止
     */
    public void onStop() {
    }

    /**
     * 开始滑动(拖动或惯性)
     */
    public void onScroll() {
    }

    public void onScrolling(int firstVisibleItem) {
    }

    public void onScrolling(int firstVisibleItem, int visibleCount) {
    }

    /**
     * @param dy 与上一次回调相比滑动的像素
     */
    public void onScrolling(int firstVisibleItem, int visibleCount, int dy) {
    }

    public void onDown() {
    }

    public void onTouchEvent(MotionEvent event) {
    }
}
