/*
 * One background music entry as parsed from the list reply, plus two page-only flags. bgm_id maps
 * onto bgmId, while name, url and the tag list are read as they come. checkStatus and playStatus
 * are transient, so Gson neither fills them from the reply nor writes them out. Each freshly
 * parsed entry therefore starts at 0: unselected and idle.
 */
package com.baidu.newbridge.modules.ugc.bgm.model;

import com.baidu.newbridge.utils.KeepAttr;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One piece of background music with its tags. checkStatus (1 selected) and playStatus (0 idle,
 * 1 loading or playing, 2 playing) are kept by the page.
 */
public class UgcBGMModel implements KeepAttr {
    @SerializedName("bgm_id")
    private String bgmId;
    private String name;
    private String url;
    private List<String> list;
    private transient int checkStatus;
    private transient int playStatus;

    public String getBgmId() {
        return bgmId;
    }

    public void setBgmId(String bgmId) {
        this.bgmId = bgmId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public List<String> getList() {
        return list;
    }

    public void setList(List<String> list) {
        this.list = list;
    }

    public int getCheckStatus() {
        return checkStatus;
    }

    public void setCheckStatus(int checkStatus) {
        this.checkStatus = checkStatus;
    }

    public int getPlayStatus() {
        return playStatus;
    }

    public void setPlayStatus(int playStatus) {
        this.playStatus = playStatus;
    }
}
