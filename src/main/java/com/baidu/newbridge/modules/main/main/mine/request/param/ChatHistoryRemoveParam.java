/*
 * Carries one agent id under the key agent_id. The id is a boxed Long, so it stays null until
 * setAgentId is called.
 */
package com.baidu.newbridge.modules.main.main.mine.request.param;

import com.baidu.newbridge.utils.KeepAttr;
import com.google.gson.annotations.SerializedName;

/**
 * Removes one agent from the chat history.
 */
public class ChatHistoryRemoveParam implements KeepAttr {
    @SerializedName("agent_id")
    private Long agentId;

    public Long getAgentId() {
        return agentId;
    }

    public void setAgentId(Long agentId) {
        this.agentId = agentId;
    }
}
