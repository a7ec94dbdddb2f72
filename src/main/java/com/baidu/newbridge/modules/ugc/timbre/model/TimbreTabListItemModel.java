/*
 * Gson model of one voice row: the fields read from JSON plus two states that live only on the
 * page, both starting at 0 after parsing.
 */
package com.baidu.newbridge.modules.ugc.timbre.model;

import com.baidu.newbridge.utils.KeepAttr;
import com.google.gson.annotations.SerializedName;

/**
 * One voice of a timbre tab. weight (0 to 100) is its share in a mixed voice; selected (1 chosen)
 * and playStatus (0 idle, 1 playing, 2 loading) are kept by the page.
 */
public class TimbreTabListItemModel implements KeepAttr {
    /**
     * Mapped from the JSON key voice_id.
     */
    @SerializedName("voice_id")
    private String voiceId;
    private String name;
    private String age;
    private String desc;
    /**
     * Boxed, so a missing weight stays null instead of becoming 0.
     */
    private Integer weight;
    /**
     * transient, so Gson neither reads nor writes it; every parsed voice starts unselected at 0.
     */
    private transient int selected;
    /**
     * Also transient, so a freshly parsed voice starts idle at 0.
     */
    private transient int playStatus;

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

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public Integer getWeight() {
        return weight;
    }

    public void setWeight(Integer weight) {
        this.weight = weight;
    }

    public int getSelected() {
        return selected;
    }

    public void setSelected(int selected) {
        this.selected = selected;
    }

    public int getPlayStatus() {
        return playStatus;
    }

    public void setPlayStatus(int playStatus) {
        this.playStatus = playStatus;
    }
}
