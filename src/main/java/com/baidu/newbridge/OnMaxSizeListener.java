package com.baidu.newbridge;

/**
 * 列表数据达到上限的监听，PageListView只接收不保存
 */
public interface OnMaxSizeListener {
}
