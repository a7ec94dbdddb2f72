/*
 * Holds the user's recommendation and push switches as read from the reply, each mapped from its
 * snake case key. Every field is a boxed Integer, so a key missing from the reply stays null
 * rather than reading as 0. Unboxing such a null into an int throws, so callers have to tell null
 * apart from off.
 */
package com.baidu.newbridge.modules.main.main.contentpreference.model;

import com.baidu.newbridge.utils.KeepAttr;
import com.google.gson.annotations.SerializedName;

/**
 * The user's switches: personal recommendation and the push kinds (1 on).
 */
public class PreferenceSwitchStatusModel implements KeepAttr {
    /**
     * The personal recommendation switch, the same setting that PreferenceSwitchParam changes
     * through switch_status.
     */
    @SerializedName("recommend_switch")
    private Integer recommendSwitch;
    /**
     * Each push field from here down controls one kind of push and reads 1 when that kind is on.
     */
    @SerializedName("active_push")
    private Integer activePush;
    @SerializedName("like_push")
    private Integer likePush;
    @SerializedName("focus_push")
    private Integer focusPush;
    @SerializedName("chat_push")
    private Integer chatPush;
    @SerializedName("audit_push")
    private Integer auditPush;
    @SerializedName("activity_push")
    private Integer activityPush;

    public Integer getRecommendSwitch() {
        return recommendSwitch;
    }

    public void setRecommendSwitch(Integer recommendSwitch) {
        this.recommendSwitch = recommendSwitch;
    }

    public Integer getActivePush() {
        return activePush;
    }

    public void setActivePush(Integer activePush) {
        this.activePush = activePush;
    }

    public Integer getLikePush() {
        return likePush;
    }

    public void setLikePush(Integer likePush) {
        this.likePush = likePush;
    }

    public Integer getFocusPush() {
        return focusPush;
    }

    public void setFocusPush(Integer focusPush) {
        this.focusPush = focusPush;
    }

    public Integer getChatPush() {
        return chatPush;
    }

    public void setChatPush(Integer chatPush) {
        this.chatPush = chatPush;
    }

    public Integer getAuditPush() {
        return auditPush;
    }

    public void setAuditPush(Integer auditPush) {
        this.auditPush = auditPush;
    }

    public Integer getActivityPush() {
        return activityPush;
    }

    public void setActivityPush(Integer activityPush) {
        this.activityPush = activityPush;
    }
}
