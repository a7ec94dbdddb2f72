/*
 * Holds a script's progress as two strings, result and toast, with plain accessors that neither
 * check nor default them, so either may be null. Being Serializable, Java serialization writes
 * both fields.
 */
package com.baidu.newbridge.modules.main.main.home.model.init;

import com.baidu.newbridge.utils.KeepAttr;

import java.io.Serializable;

/**
 * Progress of a script; result "pass" means every chapter is passed, toast then holds the rank.
 */
public class ScriptProgressModel implements KeepAttr, Serializable {

    /**
     * Callers compare this string themselves. It stays null until set.
     */
    private String result;
    private String toast;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getToast() {
        return toast;
    }

    public void setToast(String toast) {
        this.toast = toast;
    }
}
