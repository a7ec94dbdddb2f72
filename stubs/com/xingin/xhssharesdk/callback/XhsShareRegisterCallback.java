// Stand-in for the Xiaohongshu share SDK's XhsShareRegisterCallback, which can't be had: the
// outcome of registering the app.
package com.xingin.xhssharesdk.callback;

public interface XhsShareRegisterCallback {

    void onSuccess();

    void onError(int errorCode, String errorMessage, Exception exception);
}
