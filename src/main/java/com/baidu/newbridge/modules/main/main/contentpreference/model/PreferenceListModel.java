/*
 * Holds the server's choice lists for the preference page: the sexes under sex_info and the
 * interest tags under tag_info. Each entry is a PreferenceListItemModel carrying its own select
 * flag.
 */
package com.baidu.newbridge.modules.main.main.contentpreference.model;

import com.baidu.newbridge.utils.KeepAttr;
import com.google.gson.annotations.SerializedName;
import java.util.List;

/**
 * The sex and interest tag choices of the content preference.
 */
public class PreferenceListModel implements KeepAttr {
    /**
     * Either list stays null when its key is missing from the reply.
     */
    @SerializedName("sex_info")
    private List<PreferenceListItemModel> sexInfo;
    @SerializedName("tag_info")
    private List<PreferenceListItemModel> tagInfo;

    public List<PreferenceListItemModel> getSexInfo() {
        return sexInfo;
    }

    public void setSexInfo(List<PreferenceListItemModel> sexInfo) {
        this.sexInfo = sexInfo;
    }

    public List<PreferenceListItemModel> getTagInfo() {
        return tagInfo;
    }

    public void setTagInfo(List<PreferenceListItemModel> tagInfo) {
        this.tagInfo = tagInfo;
    }
}
