/*
 * A single-method Java interface, so Kotlin callers can pass a lambda.
 */
package com.baidu.newbridge;

/**
 * 列表滑动到底部时的加载更多回调
 */
public interface ListScrollListener {

    void onLoadMore();
}
