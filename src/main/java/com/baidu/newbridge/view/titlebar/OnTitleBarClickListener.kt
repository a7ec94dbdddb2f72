/*
 * Both callbacks have empty bodies, so a subclass overrides only those it needs.
 */
package com.baidu.newbridge.view.titlebar

/**
 * YXTitleBar的点击回调，按需覆写
 */
abstract class OnTitleBarClickListener {

    open fun onClickRightImg() {
    }

    /**
     * 点了返回或关闭，页面已经执行了返回
     */
    open fun onClickBack() {
    }
}
