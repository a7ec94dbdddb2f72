/*
 * Holds one toast string, the shape a component's data is parsed into when that component carries
 * a toast.
 */
package com.baidu.newbridge.modules.main.main.home.model.msg;

import com.baidu.newbridge.utils.KeepAttr;

/**
 * The toast of a refused (risky) message.
 */
public class MsgToastModel implements KeepAttr {

    private String toast;

    public String getToast() {
        return toast;
    }

    public void setToast(String toast) {
        this.toast = toast;
    }
}
