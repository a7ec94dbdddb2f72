package com.baidu.newbridge.modules.ugc.create.request.param;

import com.baidu.newbridge.modules.ugc.timbre.request.param.VoiceModel;
import com.baidu.newbridge.utils.KeepAttr;

/**
 * What the creation page sends for a character: name, image, setting, prologue, intro, voice and
 * background music.
 */
public class UGCContentParam implements KeepAttr {
    private String name;
    private String avatar;
    private String bgImage;
    private String character;
    private String prologue;
    private String intro;
    private VoiceModel voice;
    private String bgmId;
    private String bgmName;
    private String bgmUrl;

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
