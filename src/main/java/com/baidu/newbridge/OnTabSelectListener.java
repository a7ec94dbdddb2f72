/*
 * Gets only the selected tab's tag, not who selected it.
 */
package com.baidu.newbridge;

/**
 * tab选中回调，tab为选中项的tag
 */
public interface OnTabSelectListener {

    void onTabSelect(String tab);
}
