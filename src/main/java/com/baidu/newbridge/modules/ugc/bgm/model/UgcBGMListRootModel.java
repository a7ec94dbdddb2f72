/*
 * Parsed shape of the background music list reply. The outer list holds one UgcBGMTabModel per
 * category tab, and each tab holds its name and its UgcBGMModel entries. Either list is null when
 * its key is missing from the reply.
 */
package com.baidu.newbridge.modules.ugc.bgm.model;

import com.baidu.newbridge.utils.KeepAttr;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The background music list: one entry per category tab.
 */
public class UgcBGMListRootModel implements KeepAttr {
    private List<UgcBGMTabModel> list;

    public List<UgcBGMTabModel> getList() {
        return list;
    }

    public void setList(List<UgcBGMTabModel> list) {
        this.list = list;
    }

    /**
     * One category: its tab name and its music.
     */
    public static class UgcBGMTabModel implements KeepAttr {
        @SerializedName("tab_name")
        private String tabName;
        /**
         * The tab's music as parsed; a null here is not replaced by an empty list.
         */
        private List<UgcBGMModel> list;

        public String getTabName() {
            return tabName;
        }

        public void setTabName(String tabName) {
            this.tabName = tabName;
        }

        public List<UgcBGMModel> getList() {
            return list;
        }

        public void setList(List<UgcBGMModel> list) {
            this.list = list;
        }
    }
}
