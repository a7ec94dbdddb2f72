/*
 * Carries a creator's edited name and avatar. setAvatar also overwrites smallAvatar, so a separate
 * small image set before it is lost; call setSmallAvatar after setAvatar.
 */
package com.baidu.newbridge;

/**
 * 创作者资料（头像、昵称）修改后发出的事件
 */
public class CreatorInfoEvent {
    private String name;
    private String avatar;
    private String smallAvatar;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    /**
     * 新头像同时作为小头像，另有小图时再调用 setSmallAvatar
     */
    public void setAvatar(String avatar) {
        this.avatar = avatar;
        this.smallAvatar = avatar;
    }

    public String getSmallAvatar() {
        return smallAvatar;
    }

    public void setSmallAvatar(String smallAvatar) {
        this.smallAvatar = smallAvatar;
    }
}
