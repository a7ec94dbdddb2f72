/*
 * Holds a profile header as read from JSON: counts, name, avatars, integer status codes and
 * avatar-change limits. The class only stores values and does no checks or arithmetic on them.
 */
package com.baidu.newbridge.modules.main.main.mine.model;

import com.baidu.newbridge.utils.KeepAttr;
import com.google.gson.annotations.SerializedName;

/**
 * Profile header of a user: counts, name, avatar and the avatar change limits. uid is not
 * in the JSON: the app stamps the account it was loaded for.
 */
public class MineNumModel implements KeepAttr {
    /**
     * Stays null after parsing until setUid is called.
     */
    private String uid;
    /**
     * Primitive long, so a reply without it leaves 0, the value MineNumParam uses for the
     * logged-in user.
     */
    private long yid;
    /**
     * name and avatar carry no annotation, so they are matched by field name, and an absent key
     * leaves null.
     */
    private String name;
    private String avatar;
    @SerializedName("small_avatar")
    private String smallAvatar;
    /**
     * The counts are primitive ints, so a missing key reads as 0 and never null, and callers can
     * show them without null checks.
     */
    @SerializedName("follow_num")
    private int followNum;
    @SerializedName("fan_num")
    private int fanNum;
    @SerializedName("use_num")
    private int useNum;
    @SerializedName("like_num")
    private int likeNum;
    /**
     * The key is spelled hidde_use_num and the field follows that spelling. Changing the key text
     * here would stop the value from being read.
     */
    @SerializedName("hidde_use_num")
    private int hiddeUseNum;
    /**
     * deleted, auditStatus, isAuthor and followStatus keep the server's integer codes as they
     * come. This class gives no meaning to their values.
     */
    private int deleted;
    @SerializedName("audit_status")
    private int auditStatus;
    @SerializedName("is_author")
    private int isAuthor;
    @SerializedName("follow_status")
    private int followStatus;
    /**
     * Kept as a raw long; the class does no conversion on it.
     */
    @SerializedName("avatar_next_time")
    private long avatarNextTime;
    /**
     * avatarChangesLeft, avatarLimit and avatarPeriod are stored independently; nothing here keeps
     * changesLeft within the limit.
     */
    @SerializedName("avatar_changes_left")
    private int avatarChangesLeft;
    @SerializedName("avatar_limit")
    private int avatarLimit;
    @SerializedName("avatar_period")
    private int avatarPeriod;
    /**
     * Null when the key is absent.
     */
    @SerializedName("ban_toast")
    private String banToast;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public long getYid() {
        return yid;
    }

    public void setYid(long yid) {
        this.yid = yid;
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

    public String getSmallAvatar() {
        return smallAvatar;
    }

    public void setSmallAvatar(String smallAvatar) {
        this.smallAvatar = smallAvatar;
    }

    public int getFollowNum() {
        return followNum;
    }

    public void setFollowNum(int followNum) {
        this.followNum = followNum;
    }

    public int getFanNum() {
        return fanNum;
    }

    public void setFanNum(int fanNum) {
        this.fanNum = fanNum;
    }

    public int getUseNum() {
        return useNum;
    }

    public void setUseNum(int useNum) {
        this.useNum = useNum;
    }

    public int getLikeNum() {
        return likeNum;
    }

    public void setLikeNum(int likeNum) {
        this.likeNum = likeNum;
    }

    public int getHiddeUseNum() {
        return hiddeUseNum;
    }

    public void setHiddeUseNum(int hiddeUseNum) {
        this.hiddeUseNum = hiddeUseNum;
    }

    public int getDeleted() {
        return deleted;
    }

    public void setDeleted(int deleted) {
        this.deleted = deleted;
    }

    public int getAuditStatus() {
        return auditStatus;
    }

    public void setAuditStatus(int auditStatus) {
        this.auditStatus = auditStatus;
    }

    public int getIsAuthor() {
        return isAuthor;
    }

    public void setIsAuthor(int isAuthor) {
        this.isAuthor = isAuthor;
    }

    public int getFollowStatus() {
        return followStatus;
    }

    public void setFollowStatus(int followStatus) {
        this.followStatus = followStatus;
    }

    public long getAvatarNextTime() {
        return avatarNextTime;
    }

    public void setAvatarNextTime(long avatarNextTime) {
        this.avatarNextTime = avatarNextTime;
    }

    public int getAvatarChangesLeft() {
        return avatarChangesLeft;
    }

    public void setAvatarChangesLeft(int avatarChangesLeft) {
        this.avatarChangesLeft = avatarChangesLeft;
    }

    public int getAvatarLimit() {
        return avatarLimit;
    }

    public void setAvatarLimit(int avatarLimit) {
        this.avatarLimit = avatarLimit;
    }

    public int getAvatarPeriod() {
        return avatarPeriod;
    }

    public void setAvatarPeriod(int avatarPeriod) {
        this.avatarPeriod = avatarPeriod;
    }

    public String getBanToast() {
        return banToast;
    }

    public void setBanToast(String banToast) {
        this.banToast = banToast;
    }
}
