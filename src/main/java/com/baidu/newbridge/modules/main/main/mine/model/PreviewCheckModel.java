/*
 * Holds the preview-check reply, with status, title and content matched by field name. A missing
 * status reads 0, and missing texts read null.
 */
package com.baidu.newbridge.modules.main.main.mine.model;

import com.baidu.newbridge.utils.KeepAttr;

/**
 * Result of the preview check: a non-zero status comes with a title and text to show.
 */
public class PreviewCheckModel implements KeepAttr {
    /**
     * Primitive int, so it is never null.
     */
    private int status;
    private String title;
    private String content;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
