/*
 * Holds one chat-history page parsed from JSON into the cursor and the row list. A missing list
 * key leaves list null, so readers must allow for null as well as empty.
 */
package com.baidu.newbridge.modules.main.main.mine.model;

import com.baidu.newbridge.utils.net.AQCBaseListModel;
import com.google.gson.annotations.SerializedName;
import java.util.List;

/**
 * Chat history page; base is the cursor of the next page.
 */
public class ChatHistoryListModel extends AQCBaseListModel<MineBaseListItemModel> {
    private String base;
    @SerializedName("list")
    private List<MineBaseListItemModel> list;

    public String getBase() {
        return base;
    }

    public void setBase(String base) {
        this.base = base;
    }

    public List<MineBaseListItemModel> getList() {
        return list;
    }

    public void setList(List<MineBaseListItemModel> list) {
        this.list = list;
    }
}
