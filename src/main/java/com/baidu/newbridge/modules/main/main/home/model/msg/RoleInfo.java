/*
 * Describes one role's id, name, images and voice choices as a Serializable bean. The three voice
 * fields sit side by side, and nothing here picks among them or checks that only one is set. The
 * preload flag is runtime state kept on the same object.
 */
package com.baidu.newbridge.modules.main.main.home.model.msg;

import com.baidu.newbridge.modules.ugc.timbre.request.param.VoiceModel;
import com.baidu.newbridge.utils.KeepAttr;

import java.io.Serializable;

/**
 * A role of a script. roleId 0 is the narrator. A role can speak with the synthesizer's voiceId,
 * an mmVoiceId, or a voice the author made (ugcMMVoice).
 */
public class RoleInfo implements KeepAttr, Serializable {

    /**
     * Boxed Integer, so an absent id stays null. Compare it with equals, because == on boxed
     * values outside the small cached range compares references.
     */
    private Integer roleId;
    private String role;
    private String avatar;
    private String figure;
    /**
     * Null when the role has no synthesizer voice id, and unboxing null throws.
     */
    private Integer voiceId;
    private String mmVoiceId;
    /**
     * Java serialization of this class also writes this object, so VoiceModel must be Serializable
     * too, or writing fails with NotSerializableException.
     */
    private VoiceModel ugcMMVoice;
    /**
     * Set once the figure image has been preloaded.
     */
    private transient boolean preload;

    public Integer getRoleId() {
        return roleId;
    }

    public void setRoleId(Integer roleId) {
        this.roleId = roleId;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getFigure() {
        return figure;
    }

    public void setFigure(String figure) {
        this.figure = figure;
    }

    public Integer getVoiceId() {
        return voiceId;
    }

    public void setVoiceId(Integer voiceId) {
        this.voiceId = voiceId;
    }

    public String getMmVoiceId() {
        return mmVoiceId;
    }

    public void setMmVoiceId(String mmVoiceId) {
        this.mmVoiceId = mmVoiceId;
    }

    public VoiceModel getUgcMMVoice() {
        return ugcMMVoice;
    }

    public void setUgcMMVoice(VoiceModel ugcMMVoice) {
        this.ugcMMVoice = ugcMMVoice;
    }

    /**
     * The field is transient, so Java serialization skips it and a deserialized copy reports false
     * until it is set again.
     */
    public boolean isPreload() {
        return preload;
    }

    public void setPreload(boolean preload) {
        this.preload = preload;
    }
}
