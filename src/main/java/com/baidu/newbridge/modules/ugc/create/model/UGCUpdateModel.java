/*
 * Reply of a draft update, holding only the character's id as a boxed Long that is null when
 * agent_id is missing.
 */
package com.baidu.newbridge.modules.ugc.create.model;

import com.baidu.newbridge.utils.KeepAttr;
import com.google.gson.annotations.SerializedName;

/**
 * Reply of a draft update: the character's id.
 */
public class UGCUpdateModel implements KeepAttr {
    @SerializedName("agent_id")
    private Long agentId;

    public Long getAgentId() {
        return agentId;
    }

    public void setAgentId(Long agentId) {
        this.agentId = agentId;
    }
}
