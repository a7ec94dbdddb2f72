/*
 * Four hooks with empty bodies; the interface fixes no order in which they are called.
 */
package com.baidu.newbridge;

/**
 * Init and visibility hooks of a page; a page overrides the ones it needs.
 */
public interface PageLifecycleCallback {

    default void onPageResume() {
    }

    default void initPresenter() {
    }

    default void initIntent() {
    }

    default void initListener() {
    }
}
