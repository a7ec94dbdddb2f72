/*
 * Carries the agent, the previous page's marker, a teenage-mode flag and the shown-items JSON for
 * one feed request.
 */
package com.baidu.newbridge.modules.main.main.home.request.params;

import com.baidu.newbridge.utils.KeepAttr;

/**
 * Home feed request. base is the strategy marker of the previous page; showInfo is the JSON
 * array of the last shown items.
 */
public class ScriptListParam implements KeepAttr {
    private String agentId;
    private String base;
    /**
     * Boxed Integer, so leaving it unset sends null rather than 0.
     */
    private Integer teenageMode;
    /**
     * A string, not a list, so the caller serializes the TimeModel entries itself before setting
     * it.
     */
    private String showInfo;

    public String getAgentId() {
        return agentId;
    }

    public void setAgentId(String agentId) {
        this.agentId = agentId;
    }

    public String getBase() {
        return base;
    }

    public void setBase(String base) {
        this.base = base;
    }

    public Integer getTeenageMode() {
        return teenageMode;
    }

    public void setTeenageMode(Integer teenageMode) {
        this.teenageMode = teenageMode;
    }

    public String getShowInfo() {
        return showInfo;
    }

    public void setShowInfo(String showInfo) {
        this.showInfo = showInfo;
    }
}
