/*
 * Plain holder filled by callers and read by ShareHelper when it draws the share picture. Several
 * setters are second names for one field (setTitle and setName, setCoverBitmap and setBitmap,
 * setGradientRgb and setBgColor), and some getters read a differently named field, such as
 * getNoteTitle returning the title prefix. Defaults: the QR code shows, the logo is the share logo
 * drawable, and texts starts empty.
 */
package com.baidu.newbridge;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.baidu.yuexia.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The script or character a share is about: its cover, colour, name, texts and topics. The share
 * picture is drawn from it, and the Xiaohongshu note and the not-interested feedback read it.
 * Type 1 is a story, any other type a character.
 */
public class ShareContentData {
    private Bitmap bitmap;
    private String bgColor;
    private String titlePrefix;
    private String name;
    private String storyName;
    private String intro;
    private String description;
    private int type;
    private boolean completed;
    /**
     * True unless turned off; ShareHelper passes the link for the QR code only while this holds.
     */
    private boolean showQrCode = true;
    private String agentId;
    private int logo = R.drawable.icon_share_logo;
    private List<String> texts = new ArrayList<>();

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * Same field as setBitmap; ShareHelper uses it as the cover and takes the picture path only
     * when it is set.
     */
    public void setCoverBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * "#RRGGBB" of the picture's background; null keeps the default.
     */
    public String getBgColor() {
        return bgColor;
    }

    public void setBgColor(String bgColor) {
        this.bgColor = bgColor;
    }

    public void setGradientRgb(String gradientRgb) {
        this.bgColor = gradientRgb;
    }

    /**
     * Put before the title of the note and the picture, such as "月匣｜".
     */
    public String getNoteTitle() {
        return titlePrefix;
    }

    public void setTitlePrefix(String titlePrefix) {
        this.titlePrefix = titlePrefix;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTitle(String title) {
        this.name = title;
    }

    public String getStoryName() {
        // Falls back to the name when no story name is set: storyName null or "" with name "Ann"
        // gives "Ann".
        return TextUtils.isEmpty(storyName) ? name : storyName;
    }

    public void setStoryName(String storyName) {
        this.storyName = storyName;
    }

    public String getIntro() {
        return intro;
    }

    /**
     * Sets intro, which ShareHelper prefers over the description when it is non-empty.
     */
    public void setAbstract(String intro) {
        this.intro = intro;
    }

    public String getDescription() {
        return description;
    }

    public void setDesc(String description) {
        this.description = description;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * The user has passed the story.
     */
    public boolean isCompleted() {
        return completed;
    }

    public void setPassed(boolean passed) {
        this.completed = passed;
    }

    public boolean isShowQrCode() {
        return showQrCode;
    }

    public void setShowQrCode(boolean showQrCode) {
        this.showQrCode = showQrCode;
    }

    public String getAgentId() {
        return agentId;
    }

    public void setAgentId(String agentId) {
        this.agentId = agentId;
    }

    /**
     * Drawable of the logo drawn on shared pictures.
     */
    public int getLogo() {
        return logo;
    }

    public List<String> getTexts() {
        // Returns the list itself, so a caller's changes reach this object.
        return texts;
    }

    public void addText(String text) {
        texts.add(text);
    }

    /**
     * Topics separated by spaces, such as "#月匣 #小剧场"; they replace the texts.
     */
    public void setTopics(String topics) {
        // Cleared first, so null or empty topics leave no texts.
        texts.clear();
        if (TextUtils.isEmpty(topics)) {
            return;
        }
        // Trimmed, then split on runs of whitespace: " #a  #b " gives "#a" and "#b".
        for (String topic : topics.trim().split("\\s+")) {
            texts.add(topic);
        }
    }
}
