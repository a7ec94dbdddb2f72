package com.baidu.newbridge.modules.ugc.create.request.param;

/**
 * Publishes a character; agentId is null for one that was never saved.
 */
public class UGCPublishParam extends UGCContentParam {
    private Long agentId;

    public Long getAgentId() {
        return agentId;
    }

    public void setAgentId(Long agentId) {
        this.agentId = agentId;
    }
}
