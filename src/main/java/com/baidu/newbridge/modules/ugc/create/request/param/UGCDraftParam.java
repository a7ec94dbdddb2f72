/*
 * Carries only the agentId of the wanted draft; the field is a primitive long, so an unset id
 * reads as 0, never null.
 */
package com.baidu.newbridge.modules.ugc.create.request.param;

import com.baidu.newbridge.utils.KeepAttr;

/**
 * Asks for the saved draft of a character.
 */
public class UGCDraftParam implements KeepAttr {
    private long agentId;

    public long getAgentId() {
        return agentId;
    }

    public void setAgentId(long agentId) {
        this.agentId = agentId;
    }
}
