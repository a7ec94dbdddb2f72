/*
 * Gson model holding a list of task id strings read from ai_image.
 */
package com.baidu.newbridge.modules.ugc.ai.model;

import com.baidu.newbridge.utils.KeepAttr;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply of /capi/v1/ugc/aiimage: the ids of the image tasks the server started.
 */
public class AiImageTaskIdModel implements KeepAttr {
    /**
     * One id per started task; null if the reply has no ai_image field.
     */
    @SerializedName("ai_image")
    private List<String> aiImage;

    public List<String> getAiImage() {
        return aiImage;
    }

    public void setAiImage(List<String> aiImage) {
        this.aiImage = aiImage;
    }
}
