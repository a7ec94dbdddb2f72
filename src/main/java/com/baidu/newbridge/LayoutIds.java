/*
 * Exposes two layout resource ids as constants; the private constructor keeps the holder from
 * being instantiated.
 */
package com.baidu.newbridge;

import com.baidu.yuexia.R;

/**
 * 控件库使用的布局资源
 */
public final class LayoutIds {

    public static final int viewLoadingLayout = R.layout.view_loading_more;
    public static final int dialogLoadingLayout = R.layout.view_dialog_loading;

    private LayoutIds() {
    }
}
