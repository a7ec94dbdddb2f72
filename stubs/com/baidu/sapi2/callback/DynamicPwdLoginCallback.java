// Stand-in for the Baidu passport (sapi2) SDK's callback of signing in with an SMS code.
package com.baidu.sapi2.callback;

import com.baidu.sapi2.result.DynamicPwdLoginResult;

public interface DynamicPwdLoginCallback {
    void onStart();

    void onFinish();

    void onSuccess(DynamicPwdLoginResult result);

    void onFailure(DynamicPwdLoginResult result);
}
