/*
 * Request body of the feedback call, filled field by field by FeedbackRequest.feedback; each
 * setter stores its value unchecked, so a null agent, reason or content is sent as given.
 */
package com.baidu.newbridge.view.share.notinteresting.request.param;

import com.baidu.newbridge.utils.KeepAttr;

/**
 * Not-interested feedback: the feedback type (2 = not interested), the agent, the reasons picked
 * (their names joined by ",") and free text.
 */
public class FeedbackParam implements KeepAttr {
    /**
     * Left unset it stays 0, which is not the not-interested type.
     */
    private int type;
    private String agentId;
    private String reason;
    private String content;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getAgentId() {
        return agentId;
    }

    public void setAgentId(String agentId) {
        this.agentId = agentId;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
