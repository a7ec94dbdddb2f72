/*
 * Gson model of the featured tab reply, read by SquareHotTabFragment.
 */
package com.baidu.newbridge.modules.square.model.tab;

import com.baidu.newbridge.utils.KeepAttr;
import java.util.List;

/**
 * The featured (精选) tab: sections of scripts, each in the large or small picture style.
 */
public class SquareHotTabData implements KeepAttr {
    /**
     * Null or empty makes SquareHotTabFragment show its empty message; otherwise one row is built
     * per entry.
     */
    private List<TabAgentList> sections;

    public List<TabAgentList> getSections() {
        return sections;
    }

    public void setSections(List<TabAgentList> sections) {
        this.sections = sections;
    }
}
