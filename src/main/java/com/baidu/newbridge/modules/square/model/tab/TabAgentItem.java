/*
 * Gson model of one script card. SerializedName maps the snake_case JSON names onto the fields.
 */
package com.baidu.newbridge.modules.square.model.tab;

import com.baidu.newbridge.utils.KeepAttr;
import com.google.gson.annotations.SerializedName;

/**
 * One script shown on the square.
 */
public class TabAgentItem implements KeepAttr {
    /**
     * Id of the script, read from agent_id.
     */
    @SerializedName("agent_id")
    private String agentId;
    private String name;
    private String desc;
    /**
     * Cover image address as sent by the server.
     */
    private String cover;
    /**
     * Read from use_num; a missing value leaves 0.
     */
    @SerializedName("use_num")
    private int useNum;

    public String getAgentId() {
        return agentId;
    }

    public void setAgentId(String agentId) {
        this.agentId = agentId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public int getUseNum() {
        return useNum;
    }

    public void setUseNum(int useNum) {
        this.useNum = useNum;
    }
}
