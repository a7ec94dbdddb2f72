/*
 * Carries the replacement text and the message and thread it applies to.
 */
package com.baidu.newbridge.modules.main.main.home.request.param;

import com.baidu.newbridge.utils.KeepAttr;

/**
 * Replaces a role's message with the user's text.
 */
public class RewriteParam implements KeepAttr {

    private String text;
    /**
     * Names the message to replace. threadId scopes it to its conversation.
     */
    private String msgId;
    private String threadId;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getThreadId() {
        return threadId;
    }

    public void setThreadId(String threadId) {
        this.threadId = threadId;
    }
}
