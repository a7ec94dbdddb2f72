/*
 * Holds one row of a works list: server fields read from JSON through the annotated keys, plus
 * transient fields that WorksListView fills while it builds and edits the list. Each page load
 * makes fresh objects, so those transient values start over at each reload.
 */
package com.baidu.newbridge.modules.main.main.mine.model;

import com.baidu.newbridge.utils.KeepAttr;
import com.google.gson.annotations.SerializedName;

/**
 * One work in a works list. isCaoGao marks the draft-box row the list adds itself;
 * position, isTraceShow and isShowTip are set by the app.
 */
public class WorksItemModel implements KeepAttr {
    /**
     * Boxed Long, so a missing id is null. The list view checks for null before comparing the id
     * or turning it into text, and the draft-box row always has null here.
     */
    @SerializedName("agent_id")
    private Long agentId;
    private String name;
    private String desc;
    private String cover;
    private int status;
    @SerializedName("publish_model")
    private int publishModel;
    /**
     * In WorksListView, 1 means pinned: getTopCount counts rows with 1, and setItemTop writes 1 or
     * 0 once the server agrees.
     */
    @SerializedName("is_top")
    private int isTop;
    @SerializedName("like_num")
    private int likeNum;
    @SerializedName("use_num")
    private int useNum;
    private int type;
    @SerializedName("gradient_rgb")
    private String gradientRgb;
    /**
     * Kept as a raw long; no conversion happens here.
     */
    @SerializedName("update_time")
    private long updateTime;
    /**
     * has_publish and is_author are integer codes kept as the server sends them.
     */
    @SerializedName("has_publish")
    private int hasPublish;
    @SerializedName("is_author")
    private int isAuthor;
    /**
     * class is a Java keyword, so that key maps onto classZ.
     */
    @SerializedName("class")
    private String classZ;

    public Long getAgentId() {
        return agentId;
    }

    public void setAgentId(Long agentId) {
        this.agentId = agentId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getPublishModel() {
        return publishModel;
    }

    public void setPublishModel(int publishModel) {
        this.publishModel = publishModel;
    }

    public int getIsTop() {
        return isTop;
    }

    public void setIsTop(int isTop) {
        this.isTop = isTop;
    }

    public int getLikeNum() {
        return likeNum;
    }

    public void setLikeNum(int likeNum) {
        this.likeNum = likeNum;
    }

    public int getUseNum() {
        return useNum;
    }

    public void setUseNum(int useNum) {
        this.useNum = useNum;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getGradientRgb() {
        return gradientRgb;
    }

    public void setGradientRgb(String gradientRgb) {
        this.gradientRgb = gradientRgb;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public int getHasPublish() {
        return hasPublish;
    }

    public void setHasPublish(int hasPublish) {
        this.hasPublish = hasPublish;
    }

    public int getIsAuthor() {
        return isAuthor;
    }

    public void setIsAuthor(int isAuthor) {
        this.isAuthor = isAuthor;
    }

    public String getClassZ() {
        return classZ;
    }

    public void setClassZ(String classZ) {
        this.classZ = classZ;
    }

    /**
     * Gson's default rules skip transient fields, so none of these is read from or written to
     * JSON. They start as false and 0 on every new object.
     */
    private transient boolean isCaoGao;
    /**
     * On the draft-box row, this holds the draft count copied from WorksListModel.getDraftNum; it
     * is 0 on ordinary rows.
     */
    private transient int caoGaoNum;
    private transient boolean isShowTip;
    private transient boolean isTraceShow;
    /**
     * Index in the whole displayed list, draft row included; for example, the first work under a
     * draft row is 1. WorksListView rewrites it after every move or removal.
     */
    private transient int position;

    public boolean isCaoGao() {
        return isCaoGao;
    }

    public void setCaoGao(boolean caoGao) {
        isCaoGao = caoGao;
    }

    public int getCaoGaoNum() {
        return caoGaoNum;
    }

    public void setCaoGaoNum(int caoGaoNum) {
        this.caoGaoNum = caoGaoNum;
    }

    public boolean isShowTip() {
        return isShowTip;
    }

    public void setShowTip(boolean showTip) {
        isShowTip = showTip;
    }

    public boolean isTraceShow() {
        return isTraceShow;
    }

    public void setTraceShow(boolean traceShow) {
        isTraceShow = traceShow;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
