/*
 * Gson model pairing a status number with a list of image slots read from ai_images.
 */
package com.baidu.newbridge.modules.ugc.ai.model;

import com.baidu.newbridge.utils.KeepAttr;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A batch of image slots handed to the image managers.
 */
public class AiImageModel implements KeepAttr {
    /**
     * Read as an int; 0 if the reply leaves it out.
     */
    private int status;
    @SerializedName("ai_images")
    private List<AiImage> aiImages;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public List<AiImage> getAiImages() {
        return aiImages;
    }

    public void setAiImages(List<AiImage> aiImages) {
        this.aiImages = aiImages;
    }
}
