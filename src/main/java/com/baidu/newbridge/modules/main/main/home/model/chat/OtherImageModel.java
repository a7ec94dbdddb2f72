/*
 * Carries an image message's address and pixel size as read from JSON.
 */
package com.baidu.newbridge.modules.main.main.home.model.chat;

/**
 * An image message of a role, with the image's own size in px.
 */
public class OtherImageModel extends OtherBaseModel {

    private String url;
    /**
     * Both sizes are 0 when the JSON omits them, so any aspect ratio derived from them needs a
     * zero check.
     */
    private int width;
    private int height;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
