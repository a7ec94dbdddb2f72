/*
 * Holds the list selector drawable id as a constant; not instantiable.
 */
package com.baidu.newbridge;

import com.baidu.yuexia.R;

/**
 * 控件库使用的列表图片资源
 */
public final class ListDrawables {

    public static final int list_selector = R.drawable.list_selector;

    private ListDrawables() {
    }
}
