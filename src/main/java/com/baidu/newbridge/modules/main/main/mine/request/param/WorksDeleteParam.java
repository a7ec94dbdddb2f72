/*
 * Carries a delete request: the agent id as a string, and type and latestDraft as boxed Integers
 * that stay null when unset.
 */
package com.baidu.newbridge.modules.main.main.mine.request.param;

import com.baidu.newbridge.utils.KeepAttr;
import com.google.gson.annotations.SerializedName;

/**
 * Deletes a work or its draft.
 */
public class WorksDeleteParam implements KeepAttr {
    /**
     * A string here, while works rows hold a Long, so an id taken from WorksItemModel has to be
     * turned into text first.
     */
    @SerializedName("agent_id")
    private String agentId;
    private Integer type;
    @SerializedName("latest_draft")
    private Integer latestDraft;

    public String getAgentId() {
        return agentId;
    }

    public void setAgentId(String agentId) {
        this.agentId = agentId;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Integer getLatestDraft() {
        return latestDraft;
    }

    public void setLatestDraft(Integer latestDraft) {
        this.latestDraft = latestDraft;
    }
}
