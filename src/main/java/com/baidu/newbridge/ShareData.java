/*
 * Built per share by ShareHelper and handed unchanged to each channel through ShareItem; the
 * channel picks the fields its target needs. Several getters are second names for one field
 * (getSummary for description, getShareUrl and getTargetUrl for url). Only baseUrl has a non-null
 * default.
 */
package com.baidu.newbridge;

import android.graphics.Bitmap;

/**
 * What is shared: the link (url; copied as baseUrl + url), its title and description, the image
 * (a bitmap, an image URL or a local file) and the content the link stands for. QQ calls the link
 * its target URL and the description its summary.
 */
public class ShareData {
    private String title;
    private String description;
    private String url;
    /**
     * Never null: starts empty and setBaseUrl turns null into "", so baseUrl + url doesn't produce
     * "null".
     */
    private String baseUrl = "";
    private String imageUrl;
    /**
     * Set by ShareHelper to the drawn picture on picture shares; left null on link shares.
     */
    private Bitmap bitmap;
    private String imagePath;
    private String filePath;
    /**
     * ShareHelper stores the ShareContentData here, which may be null.
     */
    private Object content;
    // WeChat mini program
    private String userName;
    /**
     * Belongs with userName and appId to the mini program group; unrelated to imagePath and
     * filePath.
     */
    private String path;
    private String appId;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Same value as getDescription, under the name some targets use.
     */
    public String getSummary() {
        return description;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getShareUrl() {
        return url;
    }

    public String getTargetUrl() {
        return url;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl == null ? "" : baseUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public Object getContent() {
        return content;
    }

    public void setContent(Object content) {
        this.content = content;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }
}
