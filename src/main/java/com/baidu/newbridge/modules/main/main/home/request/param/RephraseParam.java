/*
 * Names the role's message context by agent, thread, chapter and role id, plus the texts already
 * generated.
 */
package com.baidu.newbridge.modules.main.main.home.request.param;

import com.baidu.newbridge.utils.KeepAttr;

/**
 * Asks the AI helper to rephrase a role's message; history holds the texts already given, so none is repeated.
 */
public class RephraseParam implements KeepAttr {

    /**
     * The getter returns the same array, not a copy. Adding a text means building a new array and
     * setting it again.
     */
    private String[] history;
    /**
     * A String here while RoleInfo keeps roleId as an Integer, so callers convert it.
     */
    private String roleId;
    private String threadId;
    private String agentId;
    private String chapterId;

    public String[] getHistory() {
        return history;
    }

    public void setHistory(String[] history) {
        this.history = history;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getThreadId() {
        return threadId;
    }

    public void setThreadId(String threadId) {
        this.threadId = threadId;
    }

    public String getAgentId() {
        return agentId;
    }

    public void setAgentId(String agentId) {
        this.agentId = agentId;
    }

    public String getChapterId() {
        return chapterId;
    }

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }
}
