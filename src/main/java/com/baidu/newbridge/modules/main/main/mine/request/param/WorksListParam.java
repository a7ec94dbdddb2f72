/*
 * Carries a works page request: whose works (yid), a list type, the base cursor and top_has_more.
 */
package com.baidu.newbridge.modules.main.main.mine.request.param;

import com.baidu.newbridge.utils.KeepAttr;
import com.google.gson.annotations.SerializedName;

/**
 * Works of a user (yid unset for the logged-in user); base is the cursor.
 */
public class WorksListParam implements KeepAttr {
    /**
     * Boxed Long, so leaving it unset sends null instead of 0.
     */
    private Long yid;
    private int type;
    /**
     * Null asks for the first page; WorksListView clears its cursor to null on page 1.
     */
    private String base;
    /**
     * Primitive, so it is false unless set.
     */
    @SerializedName("top_has_more")
    private boolean topHasMore;

    public Long getYid() {
        return yid;
    }

    public void setYid(Long yid) {
        this.yid = yid;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getBase() {
        return base;
    }

    public void setBase(String base) {
        this.base = base;
    }

    public boolean getTopHasMore() {
        return topHasMore;
    }

    public void setTopHasMore(boolean topHasMore) {
        this.topHasMore = topHasMore;
    }
}
