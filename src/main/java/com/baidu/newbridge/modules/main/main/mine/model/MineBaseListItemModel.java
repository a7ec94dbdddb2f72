/*
 * Extends the chat-history row with two flags and an unread count. interactive and system have no
 * annotation, so JSON can fill them only through keys of those exact names, and both default to
 * false.
 */
package com.baidu.newbridge.modules.main.main.mine.model;

import com.google.gson.annotations.SerializedName;

/**
 * One row of the chat history or like list. The two pinned rows of the message tab (interactive
 * and system notifications) are built by the app with their unread count.
 */
public class MineBaseListItemModel extends ChatHistoryListItemModel {
    private boolean interactive;
    private boolean system;
    /**
     * Primitive int, so rows without this key read 0.
     */
    @SerializedName("unread_msg_count")
    private int unreadMsgCount;

    public boolean getInteractive() {
        return interactive;
    }

    public void setInteractive(boolean interactive) {
        this.interactive = interactive;
    }

    public boolean getSystem() {
        return system;
    }

    public void setSystem(boolean system) {
        this.system = system;
    }

    public int getUnreadMsgCount() {
        return unreadMsgCount;
    }

    public void setUnreadMsgCount(int unreadMsgCount) {
        this.unreadMsgCount = unreadMsgCount;
    }
}
