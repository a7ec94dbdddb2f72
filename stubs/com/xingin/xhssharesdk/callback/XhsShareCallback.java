// Stand-in for the Xiaohongshu share SDK's XhsShareCallback, which can't be had: the outcome of
// one note share, by its session id.
package com.xingin.xhssharesdk.callback;

public interface XhsShareCallback {

    void onSuccess(String sessionId);

    void onError(String sessionId, int errorCode, String errorMessage, Throwable throwable);
}
