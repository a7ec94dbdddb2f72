/*
 * Holds one chat-history list entry: Gson fills the agent id, latest message, latest time, story
 * image and story name from snake_case JSON keys named in the @SerializedName annotations, and
 * plain getters and setters read or replace each value.
 */
package com.baidu.newbridge.modules.main.main.mine.model;

import com.baidu.newbridge.utils.KeepAttr;
import com.google.gson.annotations.SerializedName;

public class ChatHistoryListItemModel implements KeepAttr {

    @SerializedName("agent_id")
    private long agentId;

    /**
     * The Java name differs from the JSON key "latest_msg"; the annotation decides the mapping, so
     * renaming the field keeps deserialization working while changing the key string breaks it.
     */
    @SerializedName("latest_msg")
    private String latestNsg;

    @SerializedName("latest_time")
    private long latestTime;

    @SerializedName("story_img")
    private String storyImg;

    @SerializedName("story_name")
    private String storyName;

    private boolean trackShow = true;

    public long getAgentId() {
        return agentId;
    }

    public String getLatestNsg() {
        return latestNsg;
    }

    public long getLatestTime() {
        return latestTime;
    }

    public String getStoryImg() {
        return storyImg;
    }

    public String getStoryName() {
        return storyName;
    }

    public boolean isTrackShow() {
        return trackShow;
    }

    public void setAgentId(long agentId) {
        this.agentId = agentId;
    }

    public void setLatestNsg(String latestNsg) {
        this.latestNsg = latestNsg;
    }

    public void setLatestTime(long latestTime) {
        this.latestTime = latestTime;
    }

    public void setStoryImg(String storyImg) {
        this.storyImg = storyImg;
    }

    public void setStoryName(String storyName) {
        this.storyName = storyName;
    }

    public void setTrackShow(boolean trackShow) {
        this.trackShow = trackShow;
    }
}
