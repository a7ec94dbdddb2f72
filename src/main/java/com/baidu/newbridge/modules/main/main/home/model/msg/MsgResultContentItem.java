/*
 * Carries one component's payload as an undecoded JSON string. Callers parse it into whichever
 * item type fits the case.
 */
package com.baidu.newbridge.modules.main.main.home.model.msg;

import com.baidu.newbridge.utils.KeepAttr;

/**
 * One component of a reply; data is JSON (a list of InitChatItemModel, or of MsgToastModel when
 * the message was refused).
 */
public class MsgResultContentItem implements KeepAttr {

    private String data;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
