/*
 * Gson model of one featured section: a heading with a row of script cards. SquareHotTabFragment
 * picks the row type from style.
 */
package com.baidu.newbridge.modules.square.model.tab;

import com.baidu.newbridge.utils.KeepAttr;
import com.google.gson.annotations.SerializedName;
import java.util.List;

/**
 * A section of scripts on a topic. style 1 shows large pictures, any other value small ones;
 * label holds the comma-separated tags shown beside the name.
 */
public class TabAgentList implements KeepAttr {
    @SerializedName("topic_id")
    private String topicId;
    private String name;
    /**
     * abstract is a Java keyword, so the field takes a trailing underscore and SerializedName maps
     * it back to the JSON name.
     */
    @SerializedName("abstract")
    private String abstract_;
    private String label;
    /**
     * Kept as text, unlike the int useNum of each script card.
     */
    private String usenum;
    /**
     * A missing value leaves 0, which gives the small-picture row.
     */
    private int style;
    /**
     * Cards of this section, read from agent_list.
     */
    @SerializedName("agent_list")
    private List<TabAgentItem> agentList;

    public String getTopicId() {
        return topicId;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAbstract_() {
        return abstract_;
    }

    public void setAbstract_(String abstract_) {
        this.abstract_ = abstract_;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getUsenum() {
        return usenum;
    }

    public void setUsenum(String usenum) {
        this.usenum = usenum;
    }

    public int getStyle() {
        return style;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public List<TabAgentItem> getAgentList() {
        return agentList;
    }

    public void setAgentList(List<TabAgentItem> agentList) {
        this.agentList = agentList;
    }
}
