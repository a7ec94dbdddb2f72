/*
 * Reply of a publish. The creation page takes agentId from it when present and does not read
 * status, which is 0 when the reply lacks it.
 */
package com.baidu.newbridge.modules.ugc.create.model;

import com.baidu.newbridge.utils.KeepAttr;
import com.google.gson.annotations.SerializedName;

/**
 * Reply of a publish: the character's id and its review status.
 */
public class UGCPublishModel implements KeepAttr {
    @SerializedName("agent_id")
    private Long agentId;
    private int status;

    public Long getAgentId() {
        return agentId;
    }

    public void setAgentId(Long agentId) {
        this.agentId = agentId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
