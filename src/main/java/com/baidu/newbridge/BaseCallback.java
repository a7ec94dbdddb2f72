/*
 * Only getViewContext must be implemented; every state method defaults to doing nothing, so a view
 * overrides just the states it shows.
 */
package com.baidu.newbridge;

import android.content.Context;

/**
 * View side of a page that a presenter drives: loading, content and error states, and the
 * loading dialog.
 */
public interface BaseCallback {

    Context getViewContext();

    default void showLoading(String message) {
    }

    default void hideLoading() {
    }

    default void showContent() {
    }

    default void showDefaultError() {
    }

    default void showLoadingDialog() {
    }

    default void dismissLoadingDialog() {
    }
}
