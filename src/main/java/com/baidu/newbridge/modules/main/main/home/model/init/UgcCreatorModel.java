/*
 * Carries an author's id, name, avatar and two int flags as a Serializable bean whose accessors
 * only read and write the fields.
 */
package com.baidu.newbridge.modules.main.main.home.model.init;

import com.baidu.newbridge.utils.KeepAttr;

import java.io.Serializable;

/**
 * The author of a user-made script. deleted 1 means the account is closed.
 */
public class UgcCreatorModel implements KeepAttr, Serializable {

    /**
     * Boxed Long, so an absent id stays null, and unboxing it into a long would throw.
     */
    private Long yid;
    private String yname;
    private String yavatar;
    /**
     * Primitive int, so an unset value reads as 0.
     */
    private int deleted;
    /**
     * Also a primitive int, 0 until set. Nothing here limits which values it may take.
     */
    private int followStatus;

    public Long getYid() {
        return yid;
    }

    public void setYid(Long yid) {
        this.yid = yid;
    }

    public String getYname() {
        return yname;
    }

    public void setYname(String yname) {
        this.yname = yname;
    }

    public String getYavatar() {
        return yavatar;
    }

    public void setYavatar(String yavatar) {
        this.yavatar = yavatar;
    }

    public int getDeleted() {
        return deleted;
    }

    public void setDeleted(int deleted) {
        this.deleted = deleted;
    }

    public int getFollowStatus() {
        return followStatus;
    }

    public void setFollowStatus(int followStatus) {
        this.followStatus = followStatus;
    }
}
