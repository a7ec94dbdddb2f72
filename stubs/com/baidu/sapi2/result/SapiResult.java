// Stand-in for the Baidu passport (sapi2) SDK's result base: a result code (0 success) and message.
package com.baidu.sapi2.result;

public class SapiResult {
    private int resultCode = -1;
    private String resultMsg;

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public String getResultMsg() {
        return resultMsg;
    }

    public void setResultMsg(String resultMsg) {
        this.resultMsg = resultMsg;
    }
}
