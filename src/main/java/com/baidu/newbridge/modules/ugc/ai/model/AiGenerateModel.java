/*
 * Gson model with one field, the image description text read from ai_image_prompt.
 */
package com.baidu.newbridge.modules.ugc.ai.model;

import com.baidu.newbridge.utils.KeepAttr;
import com.google.gson.annotations.SerializedName;

/**
 * Reply of the AI help-write request: the image description written for the character.
 */
public class AiGenerateModel implements KeepAttr {
    /**
     * Null when the reply leaves the field out.
     */
    @SerializedName("ai_image_prompt")
    private String aiImagePrompt;

    public String getAiImagePrompt() {
        return aiImagePrompt;
    }

    public void setAiImagePrompt(String aiImagePrompt) {
        this.aiImagePrompt = aiImagePrompt;
    }
}
