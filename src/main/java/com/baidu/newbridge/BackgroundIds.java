/*
 * Exposes a resource id as a constant for the widget code.
 */
package com.baidu.newbridge;

import com.baidu.yuexia.R;

/**
 * 控件库使用的背景资源
 */
public final class BackgroundIds {

    public static final int pageLoadingBackground = R.color.page_loading_bg;

    private BackgroundIds() {
    }
}
