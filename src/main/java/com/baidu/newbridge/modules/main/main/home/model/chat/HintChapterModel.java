/*
 * Carries one chapter's data as read from JSON, with each key matching a field name.
 */
package com.baidu.newbridge.modules.main.main.home.model.chat;

/**
 * A chapter of a script: its index, title, goal and colours ("#RRGGBB"); bgImg is the chapter's
 * background picture.
 */
public class HintChapterModel extends BaseChatItemModel {

    /**
     * This reads as 0 when the JSON omits idx, the same as an explicit 0, so the two cases cannot
     * be told apart.
     */
    private int idx;
    private String title;
    private String goal;
    /**
     * The colour strings are stored as received. Nothing here parses or checks them, so a
     * malformed value reaches the caller unchanged.
     */
    private String bgColor;
    private String bgColorAz;
    private String bgImg;

    public int getIdx() {
        return idx;
    }

    public void setIdx(int idx) {
        this.idx = idx;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getGoal() {
        return goal;
    }

    public void setGoal(String goal) {
        this.goal = goal;
    }

    public String getBgColor() {
        return bgColor;
    }

    public void setBgColor(String bgColor) {
        this.bgColor = bgColor;
    }

    public String getBgColorAz() {
        return bgColorAz;
    }

    public void setBgColorAz(String bgColorAz) {
        this.bgColorAz = bgColorAz;
    }

    public String getBgImg() {
        return bgImg;
    }

    public void setBgImg(String bgImg) {
        this.bgImg = bgImg;
    }
}
