/*
 * Unlike OnTabSelectListener, it also says whether the user caused the selection.
 */
package com.baidu.newbridge;

/**
 * tab选中回调，fromUser为true表示由用户点击选中
 */
public interface OnTabClickSelectListener {

    void onTabSelect(String tab, boolean fromUser);
}
