/*
 * Gson model of the list of tab names, read from tab_list.
 */
package com.baidu.newbridge.modules.square.model;

import com.baidu.newbridge.utils.KeepAttr;
import com.google.gson.annotations.SerializedName;
import java.util.List;

/**
 * The category tabs of the square, by name.
 */
public class SquareTabListModel implements KeepAttr {
    /**
     * Null when tab_list is missing from the reply.
     */
    @SerializedName("tab_list")
    private List<String> tabList;

    public List<String> getTabList() {
        return tabList;
    }

    public void setTabList(List<String> tabList) {
        this.tabList = tabList;
    }
}
