/*
 * Exposes drawable ids as constants, so callers need not reach into the app's R class.
 */
package com.baidu.newbridge;

import com.baidu.yuexia.R;

/**
 * 控件库使用的图片资源
 */
public final class DrawableIds {

    public static final int defaultErrorIcon = R.drawable.icon_view_loading_error;

    private DrawableIds() {
    }
}
