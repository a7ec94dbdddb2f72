/*
 * The data arrives untyped as Object, and implementers cast it to whatever the presenter loaded.
 */
package com.baidu.newbridge;

/**
 * A screen that a presenter answers: the loaded data, or the error code and message.
 */
public interface ErrorCallback {
    void onSuccess(Object data);

    void onError(int errorNo, String errorMsg);
}
