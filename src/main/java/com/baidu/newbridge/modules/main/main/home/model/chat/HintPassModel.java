/*
 * Carries the texts of the script-complete card as a chat list row.
 */
package com.baidu.newbridge.modules.main.main.home.model.chat;

/**
 * The card shown when the whole script is passed; rankNum is the user's pass rank.
 */
public class HintPassModel extends BaseChatItemModel {

    /**
     * This is a string rather than a number, so it is shown as received and any numeric use needs
     * parsing first.
     */
    private String rankNum;
    private String desc;
    private String title;

    public String getRankNum() {
        return rankNum;
    }

    public void setRankNum(String rankNum) {
        this.rankNum = rankNum;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
