/*
 * Every callback is an empty default, so a subclass overrides only the events it needs. The two
 * onProgress overloads differ only in their parameter types. ResponseCallback builds on this class
 * and routes the streamed overload to onEvent.
 */
package com.baidu.newbridge;

import java.util.List;

/**
 * Callback of one request through the network layer. The layer calls it on the main thread:
 * onProgress with a streamed event (the event, its type, the events so far), onProgress with the
 * bytes of a transfer, onData with a partial result, and at the end either onSuccess with the
 * parsed model or onFail with the error code and message.
 */
public abstract class ProgressListener<T> {

    public void onProgress(Object progress, String key, List<T> data) {
    }

    public void onProgress(long total, long current, int percent) {
    }

    public void onData(T data) {
    }

    public void onSuccess(T data) {
    }

    public void onFail(int code, String msg) {
    }
}
