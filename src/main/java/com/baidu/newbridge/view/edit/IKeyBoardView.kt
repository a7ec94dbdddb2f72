package com.baidu.newbridge.view.edit

import android.view.View

/**
 * EditScrollView中自带输入框的控件：告诉EditScrollView键盘弹出时要露出的view和额外偏移
 */
interface IKeyBoardView {

    /**
     * 键盘弹出时需要滚动到键盘上方的view
     */
    fun getScrollEditView(): View?

    /**
     * 键盘高度变化时回调
     *
     * @return 额外需要留出的偏移(px)
     */
    fun onKeyBoardScroll(distance: Int): Int
}
