/*
 * Holds a rewrite reply's content, toast, rewrite text and risk status, with plain accessors.
 */
package com.baidu.newbridge.modules.main.main.home.model.rewrite;

import com.baidu.newbridge.utils.KeepAttr;

/**
 * Result of a rewrite: riskStatus 0 accepts the text (content); otherwise toast says why not.
 */
public class RewriteModel implements KeepAttr {

    private String content;
    private String toast;
    /**
     * A third string kept apart from content. Nothing here ties the two together.
     */
    private String rewrite;
    /**
     * Primitive, so a reply that carries no status reads as 0.
     */
    private int riskStatus;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getToast() {
        return toast;
    }

    public void setToast(String toast) {
        this.toast = toast;
    }

    public String getRewrite() {
        return rewrite;
    }

    public void setRewrite(String rewrite) {
        this.rewrite = rewrite;
    }

    public int getRiskStatus() {
        return riskStatus;
    }

    public void setRiskStatus(int riskStatus) {
        this.riskStatus = riskStatus;
    }
}
