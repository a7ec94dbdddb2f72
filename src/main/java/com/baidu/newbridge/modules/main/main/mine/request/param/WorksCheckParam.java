/*
 * Carries one agent id under agent_id as a primitive long, so an unset id is 0 rather than null,
 * unlike the boxed ids in the other params.
 */
package com.baidu.newbridge.modules.main.main.mine.request.param;

import com.baidu.newbridge.utils.KeepAttr;
import com.google.gson.annotations.SerializedName;

/**
 * Asks whether a work can be previewed.
 */
public class WorksCheckParam implements KeepAttr {
    @SerializedName("agent_id")
    private long agentId;

    public long getAgentId() {
        return agentId;
    }

    public void setAgentId(long agentId) {
        this.agentId = agentId;
    }
}
