/*
 * Row clicks carry the item data, the clicked view and a type.
 */
package com.baidu.newbridge;

import android.view.View;

import java.util.List;

/**
 * 列表adapter的点击与数据变化回调
 */
public interface OnListAdapterListener {

    void onItemClick(Object data, View clickView, int type);

    void onDataChanged(List<?> list);
}
