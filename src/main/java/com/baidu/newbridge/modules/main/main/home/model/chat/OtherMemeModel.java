/*
 * Carries only the meme's address; the speaking role comes from OtherBaseModel.
 */
package com.baidu.newbridge.modules.main.main.home.model.chat;

/**
 * A meme (sticker) message of a role.
 */
public class OtherMemeModel extends OtherBaseModel {

    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
