/*
 * Request body that starts a batch of AI image tasks. One call carries the description, the chosen
 * style's id, how many tasks to start and an optional reference image. Fields are sent as they
 * were set, with no defaults beyond null and 0.
 */
package com.baidu.newbridge.modules.ugc.ai.request.param;

import com.baidu.newbridge.utils.KeepAttr;

/**
 * Starts taskCount image tasks for a description, a style and an optional reference image.
 */
public class AiImageParam implements KeepAttr {
    private String bosImage;
    private String aiImagePrompt;
    private String styleId;
    private int taskCount;

    public String getBosImage() {
        return bosImage;
    }

    public void setBosImage(String bosImage) {
        this.bosImage = bosImage;
    }

    public String getAiImagePrompt() {
        return aiImagePrompt;
    }

    public void setAiImagePrompt(String aiImagePrompt) {
        this.aiImagePrompt = aiImagePrompt;
    }

    public String getStyleId() {
        return styleId;
    }

    public void setStyleId(String styleId) {
        this.styleId = styleId;
    }

    public int getTaskCount() {
        return taskCount;
    }

    public void setTaskCount(int taskCount) {
        this.taskCount = taskCount;
    }
}
