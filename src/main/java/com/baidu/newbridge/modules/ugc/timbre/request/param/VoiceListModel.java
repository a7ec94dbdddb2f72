/*
 * Gson model of one entry of VoiceModel's voice list, with the same voice_id key and boxed weight
 * as TimbreTabListItemModel but without the page-only states.
 */
package com.baidu.newbridge.modules.ugc.timbre.request.param;

import com.baidu.newbridge.utils.KeepAttr;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One voice of a character's voice with its weight in the mix.
 */
public class VoiceListModel implements KeepAttr, Serializable {
    @SerializedName("voice_id")
    private String voiceId;
    private String name;
    /**
     * Boxed, so a missing weight stays null rather than 0.
     */
    private Integer weight;

    public String getVoiceId() {
        return voiceId;
    }

    public void setVoiceId(String voiceId) {
        this.voiceId = voiceId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getWeight() {
        return weight;
    }

    public void setWeight(Integer weight) {
        this.weight = weight;
    }
}
