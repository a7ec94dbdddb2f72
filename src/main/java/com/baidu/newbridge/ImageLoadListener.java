/*
 * Because onSuccess is the only abstract method, a Java lambda can implement this interface.
 */
package com.baidu.newbridge;

/**
 * 图片加载结果监听。加载失败时调用 onFail，默认转给 onFailure，两者覆写其一即可。
 */
public interface ImageLoadListener {
    default void onStart() {
    }

    void onSuccess();

    default void onFail() {
        onFailure();
    }

    default void onFailure() {
    }
}
