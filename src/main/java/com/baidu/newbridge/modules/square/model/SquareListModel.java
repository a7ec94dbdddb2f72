/*
 * Gson model of one page of a tab's scripts. SquareFragment keeps base and passes it back to
 * request the next page.
 */
package com.baidu.newbridge.modules.square.model;

import com.baidu.newbridge.modules.square.model.tab.TabAgentItem;
import com.baidu.newbridge.utils.net.AQCBaseListModel;
import com.google.gson.annotations.SerializedName;
import java.util.List;

/**
 * A page of scripts of a square tab or of a search; base is the cursor of the next page.
 */
public class SquareListModel extends AQCBaseListModel<TabAgentItem> {
    private String base;
    /**
     * Read from has_more as an int; it is 0 if the reply leaves it out.
     */
    @SerializedName("has_more")
    private int hasMore;
    /**
     * Null when the reply has no list field.
     */
    private List<TabAgentItem> list;

    public String getBase() {
        return base;
    }

    public void setBase(String base) {
        this.base = base;
    }

    public int getHasMore() {
        return hasMore;
    }

    public void setHasMore(int hasMore) {
        this.hasMore = hasMore;
    }

    public List<TabAgentItem> getList() {
        return list;
    }

    public void setList(List<TabAgentItem> list) {
        this.list = list;
    }
}
