/*
 * Holds the single content string returned for a rephrase request. Only content is kept on this
 * model.
 */
package com.baidu.newbridge.modules.main.main.home.model.rewrite;

import com.baidu.newbridge.utils.KeepAttr;

/**
 * A rephrased version of a role's message, written by the AI helper.
 */
public class RephraseModel implements KeepAttr {

    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
