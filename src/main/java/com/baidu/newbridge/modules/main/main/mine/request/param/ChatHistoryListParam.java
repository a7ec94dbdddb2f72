/*
 * Carries the chat-history page request: base is matched by field name, and topHasMore goes under
 * the key top_has_more.
 */
package com.baidu.newbridge.modules.main.main.mine.request.param;

import com.baidu.newbridge.utils.KeepAttr;
import com.google.gson.annotations.SerializedName;

/**
 * Chat history page: base is the cursor of the previous page (null for the first).
 */
public class ChatHistoryListParam implements KeepAttr {
    private String base;
    /**
     * Primitive boolean, so a flag that is never set goes as false.
     */
    @SerializedName("top_has_more")
    private boolean topHasMore;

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
