/*
 * Both methods take no arguments and must be implemented.
 */
package com.baidu.newbridge;

/**
 * 打字机文字打印的开始和结束回调
 */
public interface OnTextPrintListener {

    void onStart();

    void onFinish();
}
