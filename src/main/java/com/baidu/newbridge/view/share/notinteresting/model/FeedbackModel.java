/*
 * Carries the single flag parsed from the feedback reply; when the reply lacks it, the field keeps
 * its default false.
 */
package com.baidu.newbridge.view.share.notinteresting.model;

import com.baidu.newbridge.utils.KeepAttr;

/**
 * The backend's answer to a not-interested feedback.
 */
public class FeedbackModel implements KeepAttr {
    private boolean result;

    public boolean isResult() {
        return result;
    }

    public void setResult(boolean result) {
        this.result = result;
    }
}
