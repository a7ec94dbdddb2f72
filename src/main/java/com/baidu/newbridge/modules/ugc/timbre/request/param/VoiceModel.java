/*
 * Gson model of the voice setting that UGCPublishParam and UGCUpdateParam carry; it and its
 * VoiceListModel entries are Serializable, so the whole setting serializes together.
 */
package com.baidu.newbridge.modules.ugc.timbre.request.param;

import com.baidu.newbridge.utils.KeepAttr;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * A character's voice: one or more mixed voices, pitch (-6 to 6) and speed in tenths (5 to 15).
 */
public class VoiceModel implements KeepAttr, Serializable {
    /**
     * Read and written under the JSON key voice_list.
     */
    @SerializedName("voice_list")
    private List<VoiceListModel> voiceList;
    private Integer pitch;
    /**
     * Tenths, so 10 is normal speed and 15 is 1.5 times.
     */
    private Integer speed;

    public List<VoiceListModel> getVoiceList() {
        return voiceList;
    }

    public void setVoiceList(List<VoiceListModel> voiceList) {
        this.voiceList = voiceList;
    }

    public Integer getPitch() {
        return pitch;
    }

    public void setPitch(Integer pitch) {
        this.pitch = pitch;
    }

    public Integer getSpeed() {
        return speed;
    }

    public void setSpeed(Integer speed) {
        this.speed = speed;
    }
}
