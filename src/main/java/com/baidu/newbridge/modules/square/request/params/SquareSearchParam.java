/*
 * Request fields for one page of a keyword search. They carry the ranking, the asking list and the
 * paging cursor.
 */
package com.baidu.newbridge.modules.square.request.params;

import com.baidu.newbridge.utils.KeepAttr;

/**
 * A page of a search: sort 1 ranks by relevance, 2 by newest; type is the list asking (1 the
 * search page); base is the cursor.
 */
public class SquareSearchParam implements KeepAttr {
    /**
     * The search text.
     */
    private String keyword;
    private int sort;
    private int type;
    /**
     * Null for the first page, as with the category tab lists.
     */
    private String base;

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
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
}
