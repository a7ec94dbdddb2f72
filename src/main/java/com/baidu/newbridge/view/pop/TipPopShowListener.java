/*
 * Reports to its host when a tip bubble is shown and when it is clicked.
 */
package com.baidu.newbridge.view.pop;

/**
 * 气泡的显示与点击回调
 */
public interface TipPopShowListener {

    /**
     * 点击了气泡或镂空区域
     *
     * @return true表示已处理，镂空区域的点击不再转给下面的view
     */
    boolean onClick();

    void onShow();
}
