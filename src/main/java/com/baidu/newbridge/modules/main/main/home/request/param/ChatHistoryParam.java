/*
 * Names the agent and thread whose history is paged, the message the page ends before, and a
 * preview flag.
 */
package com.baidu.newbridge.modules.main.main.home.request.param;

import com.baidu.newbridge.utils.KeepAttr;

/**
 * A page of chat history before messageId (the newest page when null).
 */
public class ChatHistoryParam implements KeepAttr {

    private String agentId;
    private String threadId;
    /**
     * Left null to ask for the newest page. Set it to the oldest id already loaded to page back.
     */
    private String messageId;
    /**
     * Primitive, so 0 is sent unless the caller sets it. ScriptInitParam and SuggestionParam carry
     * the same field.
     */
    private int preview;

    public String getAgentId() {
        return agentId;
    }

    public void setAgentId(String agentId) {
        this.agentId = agentId;
    }

    public String getThreadId() {
        return threadId;
    }

    public void setThreadId(String threadId) {
        this.threadId = threadId;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public int getPreview() {
        return preview;
    }

    public void setPreview(int preview) {
        this.preview = preview;
    }
}
