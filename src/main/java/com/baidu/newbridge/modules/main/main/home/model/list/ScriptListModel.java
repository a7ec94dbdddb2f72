/*
 * Page of feed results holding a base string and a feed list, and exposing the feed list to
 * AQCBaseListModel as its generic list.
 */
package com.baidu.newbridge.modules.main.main.home.model.list;

import com.baidu.newbridge.utils.net.AQCBaseListModel;

import java.util.List;

public class ScriptListModel extends AQCBaseListModel<ScriptListItemModel> {

    private String base;
    private List<ScriptListItemModel> feedList;

    public String getBase() {
        return base;
    }

    public List<ScriptListItemModel> getFeedList() {
        return feedList;
    }

    @Override
    public List<ScriptListItemModel> getList() {
        return feedList;
    }

    public void setBase(String base) {
        this.base = base;
    }

    public void setFeedList(List<ScriptListItemModel> feedList) {
        this.feedList = feedList;
    }
}
