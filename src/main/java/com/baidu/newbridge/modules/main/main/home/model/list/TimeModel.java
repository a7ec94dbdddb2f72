/*
 * Pairs an agent id with a show time. Both are kept as strings, so nothing here checks that the
 * time is numeric and callers format it themselves.
 */
package com.baidu.newbridge.modules.main.main.home.model.list;

import com.baidu.newbridge.utils.KeepAttr;

/**
 * One show-info entry sent with the home feed request: an agent and when it was shown (epoch
 * seconds).
 */
public class TimeModel implements KeepAttr {
    private String agentId;
    /**
     * A String, not a number, so the caller converts the time before setting it.
     */
    private String showTime;

    public String getAgentId() {
        return agentId;
    }

    public void setAgentId(String agentId) {
        this.agentId = agentId;
    }

    public String getShowTime() {
        return showTime;
    }

    public void setShowTime(String showTime) {
        this.showTime = showTime;
    }
}
