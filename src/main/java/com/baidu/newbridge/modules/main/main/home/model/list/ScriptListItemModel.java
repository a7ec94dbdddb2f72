/*
 * Gson-mapped entry of the home script feed, combining an agent id, a display time and a script
 * model with story, chapter and source-channel data. Plain getters and setters expose each field.
 * Two transient fields carry per-item state that exists only in memory and is skipped by Gson.
 */
package com.baidu.newbridge.modules.main.main.home.model.list;

import com.baidu.newbridge.modules.main.main.home.model.chat.HintChapterModel;
import com.baidu.newbridge.modules.main.main.home.model.chat.HintStoryModel;
import com.baidu.newbridge.modules.main.main.home.view.ScriptView;
import com.baidu.newbridge.modules.main.main.view.model.H5ScriptModel;
import com.baidu.newbridge.utils.KeepAttr;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ScriptListItemModel implements KeepAttr {

    /**
     * Only agentId and showTime map from snake_case JSON keys; the other serialized fields are
     * read under their own field names with Gson's default naming.
     */
    @SerializedName("agent_id")
    private String agentId;
    @SerializedName("show_time")
    private String showTime;
    private H5ScriptModel scriptModel;

    public String getAgentId() {
        return agentId;
    }

    public H5ScriptModel getScriptModel() {
        return scriptModel;
    }

    public String getShowTime() {
        return showTime;
    }

    public void setAgentId(String agentId) {
        this.agentId = agentId;
    }

    public void setScriptModel(H5ScriptModel scriptModel) {
        this.scriptModel = scriptModel;
    }

    public void setShowTime(String showTime) {
        this.showTime = showTime;
    }

    // Feed fields read by the home page and its statistics; source lists the channels that
    // recommended the item.
    private HintStoryModel story;
    private HintChapterModel chapter;
    private List<String> source;
    /**
     * Not in the JSON: the position where the item's voice was paused, and the callback run once
     * the page showing this item is bound.
     */
    private transient int pauseTime;
    private transient ScriptReadyCallback runnable;

    public HintStoryModel getStory() {
        return story;
    }

    public void setStory(HintStoryModel story) {
        this.story = story;
    }

    public HintChapterModel getChapter() {
        return chapter;
    }

    public void setChapter(HintChapterModel chapter) {
        this.chapter = chapter;
    }

    public List<String> getSource() {
        return source;
    }

    public void setSource(List<String> source) {
        this.source = source;
    }

    public int getPauseTime() {
        return pauseTime;
    }

    /**
     * Stored as given with no range check; it starts at 0 until a caller sets it.
     */
    public void setPauseTime(int pauseTime) {
        this.pauseTime = pauseTime;
    }

    public ScriptReadyCallback getRunnable() {
        return runnable;
    }

    /**
     * The model only holds the callback; nothing in this class invokes onReady.
     */
    public void setRunnable(ScriptReadyCallback runnable) {
        this.runnable = runnable;
    }

    public interface ScriptReadyCallback {
        void onReady(ScriptView scriptView);
    }
}
