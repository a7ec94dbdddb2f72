/*
 * Holds the text of one narration line so it can sit in the chat list as its own row kind.
 */
package com.baidu.newbridge.modules.main.main.home.model.chat;

/**
 * A narration line (role id 0), shown as a hint row rather than a role bubble.
 */
public class HintNarrationModel extends BaseChatItemModel {

    private String text;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
