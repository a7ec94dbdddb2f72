/*
 * Request body for one notification page; the activity sends a null base for the first page.
 */
package com.baidu.newbridge.modules.interactive.request.params;

import com.baidu.newbridge.utils.KeepAttr;

/**
 * Interactive notifications page: base is the cursor of the previous page.
 */
public class InteractiveListParam implements KeepAttr {
    private String base;

    public String getBase() {
        return base;
    }

    public void setBase(String base) {
        this.base = base;
    }
}
