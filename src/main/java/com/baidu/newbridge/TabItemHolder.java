/*
 * Holds the views of one bottom tab with its tag and badge count, so code that finds a tab by its
 * tag can reach its icon, text and count views without looking them up again. Every field starts
 * null or zero and changes only through its setter. Nothing here ties the badge count to what the
 * count view shows.
 */
package com.baidu.newbridge;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The views of one bottom tab item, its tag and its badge count.
 */
public class TabItemHolder {
    private View itemView;
    private ImageView iconView;
    private TextView textView;
    private View countView;
    private String tag;
    private int badgeCount;

    public View getItemView() {
        return itemView;
    }

    public void setItemView(View itemView) {
        this.itemView = itemView;
    }

    public ImageView getIconView() {
        return iconView;
    }

    public void setIconView(ImageView iconView) {
        this.iconView = iconView;
    }

    public TextView getTextView() {
        return textView;
    }

    public void setTextView(TextView textView) {
        this.textView = textView;
    }

    public View getCountView() {
        return countView;
    }

    public void setCountView(View countView) {
        this.countView = countView;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public int getBadgeCount() {
        return badgeCount;
    }

    public void setBadgeCount(int badgeCount) {
        this.badgeCount = badgeCount;
    }
}
