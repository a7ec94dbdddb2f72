/*
 * A plain two-field holder given its state in the constructor; unlike the other timbre models it
 * does not implement KeepAttr.
 */
package com.baidu.newbridge.modules.ugc.timbre.model;

/**
 * One row of the age filter popup; select is 1 for the chosen row.
 */
public class TimbreAgeSelectPopModel {
    private int select;
    private String name;

    public TimbreAgeSelectPopModel(int select, String name) {
        this.select = select;
        this.name = name;
    }

    public int getSelect() {
        return select;
    }

    public void setSelect(int select) {
        this.select = select;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
