/*
 * Holds one reason shown in the not-interested panel: the name is fixed at construction, while the
 * checked flag starts false and changes only through setChecked.
 */
package com.baidu.newbridge.view.share.notinteresting;

/**
 * One reason of the not-interested panel and whether the user ticked it.
 */
public class NotInterestingModel {
    private final String name;
    private boolean checked;

    public NotInterestingModel(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
