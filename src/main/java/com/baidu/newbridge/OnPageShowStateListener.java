/*
 * Both methods must be implemented; neither has a default body.
 */
package com.baidu.newbridge;

/**
 * 分页布局显示空页面、错误页的回调
 */
public interface OnPageShowStateListener {

    void onEmptyShown();

    /**
     * @param messages 错误提示，自定义视图时为空
     */
    void onErrorShown(String... messages);
}
