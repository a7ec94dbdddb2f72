// Stand-in for the Baidu passport (sapi2) SDK's listener of its web check.
package com.baidu.sapi2.shell.listener;

import com.baidu.sapi2.shell.result.WebAuthResult;

public abstract class WebAuthListener {
    public abstract void onSuccess(WebAuthResult result);

    public abstract void onFailure(WebAuthResult result);
}
