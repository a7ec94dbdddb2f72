package com.baidu.newbridge;

/**
 * 主tab拖拽完成的监听，MainTabView只接收不保存
 */
public interface OnDragCompeteListener {
}
