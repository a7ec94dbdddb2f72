/*
 * Wraps the list of rounds in a history page as read from JSON; list stays null when the key is
 * missing.
 */
package com.baidu.newbridge.modules.main.main.home.model.history;

import com.baidu.newbridge.utils.KeepAttr;

import java.util.List;

/**
 * A page of chat history, oldest round first.
 */
public class ChatHistoryPageModel implements KeepAttr {

    private List<ChatHistoryModel> list;

    public List<ChatHistoryModel> getList() {
        return list;
    }

    public void setList(List<ChatHistoryModel> list) {
        this.list = list;
    }
}
