/*
 * Gson model of a tab; tabname and tabList are read by field name.
 */
package com.baidu.newbridge.modules.ugc.timbre.model;

import com.baidu.newbridge.utils.KeepAttr;

import java.util.ArrayList;
import java.util.List;

/**
 * One timbre tab: its name and its voices. getList never returns null.
 */
public class TimbreListItemModel implements KeepAttr {
    private String tabname;
    private List<TimbreTabListItemModel> tabList;

    public String getTabname() {
        return tabname;
    }

    public void setTabname(String tabname) {
        this.tabname = tabname;
    }

    public List<TimbreTabListItemModel> getTabList() {
        return tabList;
    }

    public void setTabList(List<TimbreTabListItemModel> tabList) {
        this.tabList = tabList;
    }

    /**
     * When tabList is null, a new empty list is returned on each call and not stored, so adding to
     * it leaves the model unchanged.
     */
    public List<TimbreTabListItemModel> getList() {
        return tabList == null ? new ArrayList<>() : tabList;
    }
}
