/*
 * Top-level Gson model; list is null when the JSON has no list, as no getter swaps in an empty
 * one.
 */
package com.baidu.newbridge.modules.ugc.timbre.model;

import com.baidu.newbridge.utils.KeepAttr;

import java.util.List;

/**
 * The timbre list: one entry per tab.
 */
public class TimbreListModel implements KeepAttr {
    private List<TimbreListItemModel> list;

    public List<TimbreListItemModel> getList() {
        return list;
    }

    public void setList(List<TimbreListItemModel> list) {
        this.list = list;
    }
}
