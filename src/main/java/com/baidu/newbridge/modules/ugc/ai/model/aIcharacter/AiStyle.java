/*
 * Gson and Serializable model of one drawing style. AiStyleAdapter reads it for the name, picture,
 * background colour and checked frame.
 */
package com.baidu.newbridge.modules.ugc.ai.model.aIcharacter;

import com.baidu.newbridge.utils.KeepAttr;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One drawing style. The times are seconds: waitTime before the first task query, intervalTime
 * between queries, totalTime until a task counts as failed.
 */
public class AiStyle implements KeepAttr, Serializable {
    /**
     * Boxed, so it is null when the reply has no id.
     */
    private Integer id;
    private String name;
    @SerializedName("image_url")
    private String imageUrl;
    /**
     * Colour text parsed by Color.parseColor in AiStyleAdapter. Unreadable text falls back to the
     * default style background, and null or empty text sets no colour.
     */
    @SerializedName("bg_color")
    private String bgColor;
    /**
     * Boxed like the other times, so a missing value is null rather than 0, and callers must check
     * it before unboxing.
     */
    @SerializedName("interval_time")
    private Integer intervalTime;
    @SerializedName("total_time")
    private Integer totalTime;
    @SerializedName("wait_time")
    private Integer waitTime;
    /**
     * Not transient, so unlike AiImage.checked it is also read from JSON and kept when the style
     * is serialized. AiStyleAdapter frames the style when it is true.
     */
    private boolean checked;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getBgColor() {
        return bgColor;
    }

    public void setBgColor(String bgColor) {
        this.bgColor = bgColor;
    }

    public Integer getIntervalTime() {
        return intervalTime;
    }

    public void setIntervalTime(Integer intervalTime) {
        this.intervalTime = intervalTime;
    }

    public Integer getTotalTime() {
        return totalTime;
    }

    public void setTotalTime(Integer totalTime) {
        this.totalTime = totalTime;
    }

    public Integer getWaitTime() {
        return waitTime;
    }

    public void setWaitTime(Integer waitTime) {
        this.waitTime = waitTime;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
