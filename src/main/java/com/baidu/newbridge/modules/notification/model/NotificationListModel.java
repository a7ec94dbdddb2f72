/*
 * Extends AQCBaseListModel with the page's items read from the "list" key, a base string and a
 * local fresh flag.
 */
package com.baidu.newbridge.modules.notification.model;

import com.baidu.newbridge.utils.net.AQCBaseListModel;
import com.google.gson.annotations.SerializedName;
import java.util.List;

/**
 * System messages page; base is the cursor of the next page. isFresh is set by the app when
 * the first page is loaded again.
 */
public class NotificationListModel extends AQCBaseListModel<NotificationItemModel> {
    private String base;
    /**
     * Transient, so Gson neither reads it from JSON nor writes it; it is false unless the app sets
     * it.
     */
    private transient boolean fresh;
    /**
     * The explicit key keeps the JSON name "list" even if the field is renamed.
     */
    @SerializedName("list")
    private List<NotificationItemModel> list;

    public String getBase() {
        return base;
    }

    public void setBase(String base) {
        this.base = base;
    }

    public boolean isFresh() {
        return fresh;
    }

    public void setFresh(boolean fresh) {
        this.fresh = fresh;
    }

    public List<NotificationItemModel> getList() {
        return list;
    }

    public void setList(List<NotificationItemModel> list) {
        this.list = list;
    }
}
