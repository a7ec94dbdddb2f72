package com.baidu.newbridge.modules.main.main.home.model;

import com.baidu.newbridge.modules.main.main.view.model.H5ScriptModel;
import com.baidu.newbridge.utils.KeepAttr;
import com.google.gson.annotations.SerializedName;

public class ScriptListItemModel implements KeepAttr {

    /**
     * JSON keys are snake_case; the names keep the Java fields camelCase.
     */
    @SerializedName("agent_id")
    private String agentId;
    @SerializedName("show_time")
    private String showTime;
    /**
     * No SerializedName, so it maps from the JSON key "scriptModel".
     */
    private H5ScriptModel scriptModel;

    public String getAgentId() {
        return agentId;
    }

    public H5ScriptModel getScriptModel() {
        return scriptModel;
    }

    public String getShowTime() {
        return showTime;
    }

    public void setAgentId(String agentId) {
        this.agentId = agentId;
    }

    public void setScriptModel(H5ScriptModel scriptModel) {
        this.scriptModel = scriptModel;
    }

    public void setShowTime(String showTime) {
        this.showTime = showTime;
    }
}
