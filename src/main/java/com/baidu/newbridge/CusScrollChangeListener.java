package com.baidu.newbridge;

/**
 * ANestedScrollView的滚动监听，ANestedScrollView只接收不保存
 */
public interface CusScrollChangeListener {
}
