/*
 * Carries a like or unlike of one agent, with a timestamp. All three fields are boxed, so any
 * field left unset stays null rather than 0.
 */
package com.baidu.newbridge.modules.main.main.mine.request.param;

import com.baidu.newbridge.utils.KeepAttr;
import com.google.gson.annotations.SerializedName;

/**
 * Like (type 1) or unlike (type 0) of an agent.
 */
public class LikeParam implements KeepAttr {
    @SerializedName("agent_id")
    private Long agentId;
    /**
     * This class sets no unit for the timestamp; the caller chooses the value.
     */
    private Long timestamp;
    private Integer type;

    public Long getAgentId() {
        return agentId;
    }

    public void setAgentId(Long agentId) {
        this.agentId = agentId;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }
}
