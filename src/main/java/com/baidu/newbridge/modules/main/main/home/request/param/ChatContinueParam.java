/*
 * Names the agent, thread and chapter for a continue request. Unlike ChatSendParam, it carries no
 * text.
 */
package com.baidu.newbridge.modules.main.main.home.request.param;

import com.baidu.newbridge.utils.KeepAttr;

/**
 * Lets the story go on without a user message; the reply streams like a sent message.
 */
public class ChatContinueParam implements KeepAttr {

    private String agentId;
    private String threadId;
    /**
     * Null unless set, and nothing here checks it against the thread.
     */
    private String chapterId;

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

    public String getChapterId() {
        return chapterId;
    }

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }
}
