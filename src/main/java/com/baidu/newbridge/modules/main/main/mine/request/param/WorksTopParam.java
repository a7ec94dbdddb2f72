/*
 * Carries a pin change: the agent id as text under agent_id, and type and operator as primitive
 * ints. An unset operator reads 0, which by the rule above means unpin.
 */
package com.baidu.newbridge.modules.main.main.mine.request.param;

import com.baidu.newbridge.utils.KeepAttr;
import com.google.gson.annotations.SerializedName;

/**
 * Pins (operator 1) or unpins (operator 0) a work.
 */
public class WorksTopParam implements KeepAttr {
    @SerializedName("agent_id")
    private String agentId;
    private int type;
    private int operator;

    public String getAgentId() {
        return agentId;
    }

    public void setAgentId(String agentId) {
        this.agentId = agentId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getOperator() {
        return operator;
    }

    public void setOperator(int operator) {
        this.operator = operator;
    }
}
