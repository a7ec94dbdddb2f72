/*
 * Gives response callbacks a Context and a default failure handling that shows the server's
 * message as a toast, or a fixed network-error text when that message is null or empty.
 */
package com.baidu.newbridge;

import android.content.Context;
import android.text.TextUtils;

/**
 * A response callback bound to a screen: a failure is shown to the user as a toast.
 */
public abstract class AAJCallback<T> extends ResponseCallback<T> {

    private final Context context;

    public AAJCallback(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    @Override
    public void onFail(int errno, String errmsg) {
        ToastUtil.show(TextUtils.isEmpty(errmsg) ? "网络异常，请稍后再试" : errmsg);
    }
}
