/*
 * Carries one agent id under the key agent_id. The boxed Long stays null until setAgentId is
 * called.
 */
package com.baidu.newbridge.modules.main.main.mine.request.param;

import com.baidu.newbridge.utils.KeepAttr;
import com.google.gson.annotations.SerializedName;

/**
 * Marks the messages of one agent as read.
 */
public class MsgReadParam implements KeepAttr {
    @SerializedName("agent_id")
    private Long agentId;

    public Long getAgentId() {
        return agentId;
    }

    public void setAgentId(Long agentId) {
        this.agentId = agentId;
    }
}
