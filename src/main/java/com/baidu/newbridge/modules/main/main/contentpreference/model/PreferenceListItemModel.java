/*
 * Models one selectable preference choice and is serializable, so it can travel inside
 * UserInfoModel between screens. equals and hashCode compare id, name and select together. Two
 * choices that differ only in selection are therefore unequal, and a changed selection counts as
 * an edit.
 */
package com.baidu.newbridge.modules.main.main.contentpreference.model;

import com.baidu.newbridge.utils.KeepAttr;

import java.io.Serializable;
import java.util.Objects;

/**
 * One choice of the content preference (a sex or an interest tag); select is 1 when chosen.
 * Equal by value: the profile edit compares an edited UserInfoModel with the loaded one.
 */
public class PreferenceListItemModel implements KeepAttr, Serializable {
    /**
     * Boxed, so a missing id stays null, and Objects.equals treats two null ids as equal.
     */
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

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof PreferenceListItemModel)) {
            return false;
        }
        PreferenceListItemModel other = (PreferenceListItemModel) o;
        return select == other.select && Objects.equals(id, other.id) && Objects.equals(name, other.name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, name, select);
    }
}
