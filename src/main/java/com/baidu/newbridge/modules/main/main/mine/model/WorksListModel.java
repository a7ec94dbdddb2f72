/*
 * Holds one page of works as parsed from JSON. WorksListView copies base into its cursor, uses
 * draftNum to add the draft-box row on the first my-tab page, and replaces list with its filtered
 * copy before passing the page on.
 */
package com.baidu.newbridge.modules.main.main.mine.model;

import com.baidu.newbridge.utils.net.AQCBaseListModel;
import com.google.gson.annotations.SerializedName;
import java.util.List;

/**
 * Works page of a user; base is the cursor of the next page and draftNum the drafts the user has.
 */
public class WorksListModel extends AQCBaseListModel<WorksItemModel> {
    private String base;
    /**
     * Reads 0 when the key is absent, and then no draft-box row is added.
     */
    @SerializedName("draft_num")
    private int draftNum;
    @SerializedName("has_more")
    private int hasMore;
    @SerializedName("list")
    private List<WorksItemModel> list;

    public String getBase() {
        return base;
    }

    public void setBase(String base) {
        this.base = base;
    }

    public int getDraftNum() {
        return draftNum;
    }

    public void setDraftNum(int draftNum) {
        this.draftNum = draftNum;
    }

    public int getHasMore() {
        return hasMore;
    }

    public void setHasMore(int hasMore) {
        this.hasMore = hasMore;
    }

    public List<WorksItemModel> getList() {
        return list;
    }

    public void setList(List<WorksItemModel> list) {
        this.list = list;
    }
}
