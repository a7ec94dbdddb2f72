/*
 * Holds the text of the chapter-complete card so it can sit in the chat list as a row.
 */
package com.baidu.newbridge.modules.main.main.home.model.chat;

/**
 * The card shown when the current chapter is passed, before the next chapter starts.
 */
public class HintChapterFinishModel extends BaseChatItemModel {

    private String text;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
