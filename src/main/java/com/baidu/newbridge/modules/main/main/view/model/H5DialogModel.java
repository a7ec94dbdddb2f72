/*
 * Plain holder of a confirm dialog's texts, with getters and setters. Every field starts null, and
 * nothing here checks or defaults it.
 */
package com.baidu.newbridge.modules.main.main.view.model;

import com.baidu.newbridge.utils.KeepAttr;

/**
 * Texts of a confirm dialog: title, message, the two buttons and the theme colour ("#RRGGBB") of
 * the confirm button.
 */
public class H5DialogModel implements KeepAttr {

    private String title;
    private String message;
    private String cancel;
    private String commit;
    /**
     * Stored as given with no format check, so whatever reads it decides how to treat a value
     * other than "#RRGGBB".
     */
    private String themeColor;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getCancel() {
        return cancel;
    }

    public void setCancel(String cancel) {
        this.cancel = cancel;
    }

    public String getCommit() {
        return commit;
    }

    public void setCommit(String commit) {
        this.commit = commit;
    }

    public String getThemeColor() {
        return themeColor;
    }

    public void setThemeColor(String themeColor) {
        this.themeColor = themeColor;
    }
}
