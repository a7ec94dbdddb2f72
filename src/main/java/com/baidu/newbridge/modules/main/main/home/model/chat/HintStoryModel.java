/*
 * Carries a script's story as read from JSON, so the same object can also serve as a chat list
 * row. abstract and class are reserved words in Java, so their fields take other names and
 * @SerializedName maps the JSON keys back onto them.
 */
package com.baidu.newbridge.modules.main.main.home.model.chat;

import com.google.gson.annotations.SerializedName;

/**
 * The story of a script, shown as the header card of the chat. _type 1 is a story with chapters,
 * 2 a single character; publishStatus 8 means deleted by its author.
 */
public class HintStoryModel extends BaseChatItemModel {

    private String name;
    // JSON "_type": "type" is the row's content type (BaseChatItemModel)
    private Integer _type;
    /**
     * getAbstract and setAbstract keep the JSON key in their method names, although the field is
     * called storyAbstract.
     */
    @SerializedName("abstract")
    private String storyAbstract;
    /**
     * publishStatus and _type are Integer, not int, so a missing key stays null. Unboxing them, as
     * in a comparison with 8, throws NullPointerException unless null is checked first.
     */
    private Integer publishStatus;
    private String cover;
    @SerializedName("class")
    private String classX;
    private String desc;
    private String version;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer get_type() {
        return _type;
    }

    public void set_type(Integer _type) {
        this._type = _type;
    }

    public String getAbstract() {
        return storyAbstract;
    }

    public void setAbstract(String storyAbstract) {
        this.storyAbstract = storyAbstract;
    }

    public Integer getPublishStatus() {
        return publishStatus;
    }

    public void setPublishStatus(Integer publishStatus) {
        this.publishStatus = publishStatus;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getClassX() {
        return classX;
    }

    public void setClassX(String classX) {
        this.classX = classX;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
