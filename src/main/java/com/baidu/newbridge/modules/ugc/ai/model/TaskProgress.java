/*
 * Plain holder with no Gson names. AiPicAdapter receives these from a shared LiveData, stores
 * progress under patchId and shows it on generating slots.
 */
package com.baidu.newbridge.modules.ugc.ai.model;

/**
 * Progress (0 to 100) of the image batch with the given patch id.
 */
public class TaskProgress {
    private String patchId;
    private int progress;

    public String getPatchId() {
        return patchId;
    }

    public void setPatchId(String patchId) {
        this.patchId = patchId;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }
}
