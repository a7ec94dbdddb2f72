/*
 * Carries a video message's address and its cover image address as read from JSON; both stay null
 * when missing.
 */
package com.baidu.newbridge.modules.main.main.home.model.chat;

/**
 * A video message of a role.
 */
public class OtherVideoModel extends OtherBaseModel {

    private String url;
    private String cover;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }
}
