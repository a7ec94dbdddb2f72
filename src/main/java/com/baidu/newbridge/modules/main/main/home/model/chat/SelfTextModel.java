/*
 * Holds the text the user sent as a chat list row.
 */
package com.baidu.newbridge.modules.main.main.home.model.chat;

/**
 * A text the user sent.
 */
public class SelfTextModel extends SelfBaseModel {

    private String text;

    /**
     * This constructor leaves text null until setText is called.
     */
    public SelfTextModel() {
    }

    public SelfTextModel(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
