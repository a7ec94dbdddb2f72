/*
 * Names the script's agent, the message to resume from and a preview flag for opening a script.
 */
package com.baidu.newbridge.modules.main.main.home.request.param;

import com.baidu.newbridge.utils.KeepAttr;

/**
 * Opens a script: its init model, with the history up to messageId when a chat is resumed from a message ("0" restarts it).
 */
public class ScriptInitParam implements KeepAttr {

    private String agentId;
    /**
     * A String id, so "0" is compared as text, not as a number.
     */
    private String messageId;
    private int preview;

    public String getAgentId() {
        return agentId;
    }

    public void setAgentId(String agentId) {
        this.agentId = agentId;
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
