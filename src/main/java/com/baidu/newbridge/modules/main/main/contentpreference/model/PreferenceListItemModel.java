package com.baidu.newbridge.modules.main.main.contentpreference.model;

import com.baidu.newbridge.utils.KeepAttr;

/**
 * One choice of the content preference (a sex or an interest tag); select is 1 when chosen.
 */
public class PreferenceListItemModel implements KeepAttr {
    private Integer id;
    private String name;
    private int select;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getSelect() {
        return select;
    }

    public void setSelect(int select) {
        this.select = select;
    }
}
