// Stand-in for the Baidu passport (sapi2) SDK's result of signing in with an SMS code.
package com.baidu.sapi2.result;

import com.baidu.sapi2.SapiAccount;

public class DynamicPwdLoginResult extends SapiResult {
    private SapiAccount account;

    public SapiAccount getAccount() {
        return account;
    }

    public void setAccount(SapiAccount account) {
        this.account = account;
    }
}
