/*
 * Request parameters holding a single base string, which stays null until set; there is no other
 * field.
 */
package com.baidu.newbridge.modules.notification.request;

import com.baidu.newbridge.utils.KeepAttr;

/**
 * System messages page: base is the cursor of the previous page.
 */
public class NotificationListParam implements KeepAttr {
    private String base;

    public String getBase() {
        return base;
    }

    public void setBase(String base) {
        this.base = base;
    }
}
