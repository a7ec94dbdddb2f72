/*
 * Holds the suggestion texts read from JSON, plus transient display state for the suggestion row.
 */
package com.baidu.newbridge.modules.main.main.home.model.chat;

import com.baidu.newbridge.modules.main.main.home.view.ScriptView;

/**
 * The reply-suggestion row: loading, up to two suggestions, or failed.
 */
public class HintSuggestionModel extends BaseChatItemModel {

    /**
     * This is the only field read from JSON. err, trace and scriptView are transient and stay out
     * of serialization.
     */
    private String[] msgArr;
    private transient boolean err;
    /**
     * trace starts true only for rows made through the constructor. Java deserialization leaves
     * transient fields at false.
     */
    private transient boolean trace = true;
    private transient ScriptView scriptView;

    /**
     * There is no no-argument constructor, so every row built in code must pass the array. Nothing
     * here checks it, so the array may be null.
     */
    public HintSuggestionModel(String[] msgArr) {
        this.msgArr = msgArr;
    }

    public String[] getMsgArr() {
        return msgArr;
    }

    public void setMsgArr(String[] msgArr) {
        this.msgArr = msgArr;
    }

    public boolean getErr() {
        return err;
    }

    public boolean isErr() {
        return err;
    }

    public void setErr(boolean err) {
        this.err = err;
    }

    /**
     * True until the shown suggestions have been reported once.
     */
    public boolean isTrace() {
        return trace;
    }

    public void setTrace(boolean trace) {
        this.trace = trace;
    }

    public ScriptView getScriptView() {
        return scriptView;
    }

    public void setScriptView(ScriptView scriptView) {
        this.scriptView = scriptView;
    }
}
