/*
 * Carries a role's text and its script id, plus a transient listener that drives the typed-out
 * display.
 */
package com.baidu.newbridge.modules.main.main.home.model.chat;

import com.baidu.newbridge.OnTextPrintListener;

/**
 * A text message of a role.
 */
public class OtherTextModel extends OtherBaseModel {

    /**
     * InitChatItemModel.Deserializer fills this from the content's text when the data object
     * leaves it null or empty.
     */
    private String value;
    private String scriptId;
    /**
     * Set while the text is typed out; null shows the whole text at once.
     */
    private transient OnTextPrintListener onTextPrintListener;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getScriptId() {
        return scriptId;
    }

    public void setScriptId(String scriptId) {
        this.scriptId = scriptId;
    }

    public OnTextPrintListener getOnTextPrintListener() {
        return onTextPrintListener;
    }

    public void setOnTextPrintListener(OnTextPrintListener onTextPrintListener) {
        this.onTextPrintListener = onTextPrintListener;
    }
}
