/*
 * Gson model of an image slot. The server fills the task fields and state, while the transient
 * fields are skipped by Gson and set only by the app. AiPicAdapter draws each slot from state and
 * checked, and plays a scale animation from scaleMode.
 */
package com.baidu.newbridge.modules.ugc.ai.model;

import com.baidu.newbridge.utils.KeepAttr;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One generated image slot: a task on the server until the image is ready. state 0 is generating,
 * 1 failed, 2 done. patchId groups the slots of one batch; checked, scaleMode and aiImagesList are
 * kept by the app only.
 */
public class AiImage implements KeepAttr {
    @SerializedName("task_id")
    private String taskId;
    @SerializedName("patch_id")
    private String patchId;
    @SerializedName("style_id")
    private int styleId;
    @SerializedName("bos_img")
    private String bosImg;
    private String prompt;
    private String avatar;
    /**
     * AiPicAdapter shows this image and falls back to avatar when it is null or empty.
     */
    @SerializedName("bg_image")
    private String bg_image;
    /**
     * AiPicAdapter draws any value other than 0 or 1 as a finished image. A missing value leaves
     * 0, which means generating.
     */
    private int state;
    /**
     * transient, so it is never read from or written to JSON, and it starts false.
     */
    private transient boolean checked;
    /**
     * 1 animates the slot up to 1.05 scale and -1 back to 1. AiPicAdapter resets it to 0 after
     * binding.
     */
    private transient int scaleMode;
    /**
     * Not part of the reply; left null unless the app sets it.
     */
    private transient List<AiImage> aiImagesList;

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getPatchId() {
        return patchId;
    }

    public void setPatchId(String patchId) {
        this.patchId = patchId;
    }

    public int getStyleId() {
        return styleId;
    }

    public void setStyleId(int styleId) {
        this.styleId = styleId;
    }

    public String getBosImg() {
        return bosImg;
    }

    public void setBosImg(String bosImg) {
        this.bosImg = bosImg;
    }

    public String getPrompt() {
        return prompt;
    }

    public void setPrompt(String prompt) {
        this.prompt = prompt;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getBg_image() {
        return bg_image;
    }

    public void setBg_image(String bg_image) {
        this.bg_image = bg_image;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public int getScaleMode() {
        return scaleMode;
    }

    public void setScaleMode(int scaleMode) {
        this.scaleMode = scaleMode;
    }

    public List<AiImage> getAiImagesList() {
        return aiImagesList;
    }

    public void setAiImagesList(List<AiImage> aiImagesList) {
        this.aiImagesList = aiImagesList;
    }
}
