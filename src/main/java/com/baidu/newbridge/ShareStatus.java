/*
 * Each constant carries a fixed user-facing message, set in the constructor and read back through
 * getMsg. There is no other state.
 */
package com.baidu.newbridge;

/**
 * Why a share did not go through, with the text shown to the user.
 */
public enum ShareStatus {
    SHARE_FAIL("分享失败"),
    NOT_WECHAT("请先安装微信客户端"),
    NOT_SUPPORT("当前版本不支持此分享"),
    VERSON_LOW_WECHAT("微信版本过低，请升级后再分享");

    private final String msg;

    ShareStatus(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
