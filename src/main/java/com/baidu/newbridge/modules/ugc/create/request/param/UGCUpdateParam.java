package com.baidu.newbridge.modules.ugc.create.request.param;

/**
 * Saves the draft of an existing character.
 */
public class UGCUpdateParam extends UGCContentParam {
    private Long agentId;

    public Long getAgentId() {
        return agentId;
    }

    public void setAgentId(Long agentId) {
        this.agentId = agentId;
    }
}
