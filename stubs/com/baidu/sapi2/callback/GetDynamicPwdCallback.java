// Stand-in for the Baidu passport (sapi2) SDK's callback of sending an SMS code.
package com.baidu.sapi2.callback;

import com.baidu.sapi2.result.GetDynamicPwdResult;

public interface GetDynamicPwdCallback {
    void onStart();

    void onFinish();

    void onSuccess(GetDynamicPwdResult result);

    void onFailure(GetDynamicPwdResult result);

    void onCaptchaRequired(GetDynamicPwdResult result);
}
