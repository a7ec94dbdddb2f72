/*
 * Carries a header row whose int status is set at construction and changed in place; the status
 * selects what the header shows.
 */
package com.baidu.newbridge.modules.main.main.home.model.chat;

/**
 * The history header at the top of the list. Status 0 loading, 1 no more history, 2 failed, -1
 * reset and about to be removed.
 */
public class HeaderModel extends BaseChatItemModel {

    private int status;

    public HeaderModel(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
