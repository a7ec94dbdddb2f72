/*
 * Carries one page of interactive notifications and the cursor for the following page; the
 * activity keeps base after each success and sends it with the next request.
 */
package com.baidu.newbridge.modules.interactive.model;

import com.baidu.newbridge.utils.net.AQCBaseListModel;
import com.google.gson.annotations.SerializedName;
import java.util.List;

/**
 * Interactive notifications page (likes, follows and comments of other users).
 */
public class InteractiveListModel extends AQCBaseListModel<InteractiveItemModel> {
    private String base;
    /**
     * Maps the reply's list key onto the rows.
     */
    @SerializedName("list")
    private List<InteractiveItemModel> list;

    public String getBase() {
        return base;
    }

    public void setBase(String base) {
        this.base = base;
    }

    public List<InteractiveItemModel> getList() {
        return list;
    }

    public void setList(List<InteractiveItemModel> list) {
        this.list = list;
    }
}
