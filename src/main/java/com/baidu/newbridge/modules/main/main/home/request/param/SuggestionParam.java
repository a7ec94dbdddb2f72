/*
 * Names the agent, thread and chapter to suggest for, plus a preview flag.
 */
package com.baidu.newbridge.modules.main.main.home.request.param;

import com.baidu.newbridge.utils.KeepAttr;

/**
 * Asks for reply suggestions for the user's next message.
 */
public class SuggestionParam implements KeepAttr {

    private String agentId;
    private String threadId;
    private String chapterId;
    /**
     * Primitive, so 0 is sent unless set.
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

    public String getChapterId() {
        return chapterId;
    }

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    public int getPreview() {
        return preview;
    }

    public void setPreview(int preview) {
        this.preview = preview;
    }
}
