package com.baidu.newbridge.view.pop;

/**
 * HollowView的触摸回调
 */
public interface OnHollowTouchListener {

    /**
     * 点击了镂空的圆形区域
     */
    void onClickHollow();

    /**
     * 按在了镂空区域以外的遮罩上
     */
    void onTouchBlack();
}
