/*
 * Carries the liked-list page request. Both fields are strings, so the page size goes as text and
 * an unset cursor stays null.
 */
package com.baidu.newbridge.modules.main.main.mine.request.param;

import com.baidu.newbridge.utils.KeepAttr;

/**
 * Liked scripts page: base is the cursor, rn the page size.
 */
public class LikeListParam implements KeepAttr {
    private String base;
    private String rn;

    public String getBase() {
        return base;
    }

    public void setBase(String base) {
        this.base = base;
    }

    public String getRn() {
        return rn;
    }

    public void setRn(String rn) {
        this.rn = rn;
    }
}
