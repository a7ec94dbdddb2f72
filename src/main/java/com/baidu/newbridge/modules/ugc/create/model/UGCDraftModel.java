/*
 * Stored character draft as read from the draft reply, with snake_case keys mapped by Gson onto
 * agent_id, bg_image and the three bgm fields. UGCCreateActivity.fillDraft copies it into the
 * form. The texts go into the inputs, avatar and background image into the page's own fields,
 * voice into the timbre picker and the music into AiImageManager.
 */
package com.baidu.newbridge.modules.ugc.create.model;

import com.baidu.newbridge.modules.ugc.timbre.request.param.VoiceModel;
import com.baidu.newbridge.utils.KeepAttr;
import com.google.gson.annotations.SerializedName;

/**
 * A saved character draft, as the creation page shows it.
 */
public class UGCDraftModel implements KeepAttr {
    /**
     * Boxed Long, so a reply without agent_id gives null and the page keeps the id it already has.
     */
    @SerializedName("agent_id")
    private Long agentId;
    private String name;
    /**
     * avatar is what the page shows and what publishing needs; bgImage travels with it.
     */
    private String avatar;
    @SerializedName("bg_image")
    private String bgImage;
    private String character;
    private String prologue;
    private String intro;
    private VoiceModel voice;
    /**
     * The music fields may be missing; the page then stores them as empty strings.
     */
    @SerializedName("bgm_id")
    private String bgmId;
    @SerializedName("bgm_name")
    private String bgmName;
    @SerializedName("bgm_url")
    private String bgmUrl;

    public Long getAgentId() {
        return agentId;
    }

    public void setAgentId(Long agentId) {
        this.agentId = agentId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getBgImage() {
        return bgImage;
    }

    public void setBgImage(String bgImage) {
        this.bgImage = bgImage;
    }

    public String getCharacter() {
        return character;
    }

    public void setCharacter(String character) {
        this.character = character;
    }

    public String getPrologue() {
        return prologue;
    }

    public void setPrologue(String prologue) {
        this.prologue = prologue;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public VoiceModel getVoice() {
        return voice;
    }

    public void setVoice(VoiceModel voice) {
        this.voice = voice;
    }

    public String getBgmId() {
        return bgmId;
    }

    public void setBgmId(String bgmId) {
        this.bgmId = bgmId;
    }

    public String getBgmName() {
        return bgmName;
    }

    public void setBgmName(String bgmName) {
        this.bgmName = bgmName;
    }

    public String getBgmUrl() {
        return bgmUrl;
    }

    public void setBgmUrl(String bgmUrl) {
        this.bgmUrl = bgmUrl;
    }
}
