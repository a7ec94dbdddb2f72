/*
 * Holds one string resource id as a constant; the class is never instantiated.
 */
package com.baidu.newbridge;

import com.baidu.yuexia.R;

/**
 * 控件库使用的文案资源
 */
public final class StringIds {

    public static final int defaultEmptyMessage = R.string.page_loading_empty_msg;

    private StringIds() {
    }
}
