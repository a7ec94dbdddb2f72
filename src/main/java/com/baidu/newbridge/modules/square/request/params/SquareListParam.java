/*
 * Request fields for one page of a category tab.
 */
package com.baidu.newbridge.modules.square.request.params;

import com.baidu.newbridge.utils.KeepAttr;

/**
 * A page of a category tab: base is the cursor of the previous page.
 */
public class SquareListParam implements KeepAttr {
    private String tab;
    /**
     * Null asks for the first page, which is what SquareFragment sends after starting over.
     */
    private String base;

    public String getTab() {
        return tab;
    }

    public void setTab(String tab) {
        this.tab = tab;
    }

    public String getBase() {
        return base;
    }

    public void setBase(String base) {
        this.base = base;
    }
}
