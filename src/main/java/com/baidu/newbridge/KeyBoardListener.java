package com.baidu.newbridge;

/**
 * 软键盘状态监听
 */
public interface KeyBoardListener {
    /**
     * 键盘显示或隐藏
     *
     * @param show          键盘是否显示
     * @param heightChanged 键盘高度是否有变化
     */
    void onKeyBoardStatusListener(boolean show, boolean heightChanged);

    /**
     * 键盘高度变化，隐藏时 height 为 0
     */
    default void onKeyBoardHeightChange(int height, boolean visible) {
    }
}
