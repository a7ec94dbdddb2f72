/*
 * Maps the reply to opening a script onto one object that the page reads its setup from. Gson
 * fills every field except cIndex, which is transient and is set in code. Primitive flags and
 * counts read as 0 when their keys are missing, while objects and lists stay null, so callers must
 * check the references. Being Serializable, the whole object can be handed on in a Bundle.
 */
package com.baidu.newbridge.modules.main.main.home.model.init;

import com.baidu.newbridge.modules.main.main.home.model.chat.HintChapterModel;
import com.baidu.newbridge.modules.main.main.home.model.chat.HintStoryModel;
import com.baidu.newbridge.modules.main.main.home.model.msg.RoleInfo;
import com.baidu.newbridge.utils.KeepAttr;

import java.io.Serializable;
import java.util.List;

/**
 * What opening a script returns: its story, current chapter, roles, progress, the chat context
 * (chatExt, threadId) and, for a chat that was never continued, the history to replay. hasHistory
 * with chatStatus 1 means older history is loaded page by page instead.
 */
public class ScriptInitModel implements KeepAttr, Serializable {

    /**
     * Java serialization writes the whole object graph, so every non-transient field type must be
     * Serializable too. ChatExtModel, HintStoryModel, HintChapterModel and HistoryItemModel are,
     * through their own declarations or through BaseChatItemModel.
     */
    private ChatExtModel chatExt;
    private String threadId;
    private HintStoryModel story;
    private HintChapterModel chapter;
    private UgcCreatorModel ugcCreator;
    private List<RoleInfo> roleList;
    /**
     * Each entry's contents pass through InitChatItemModel.Deserializer. The list is null when the
     * key is missing, and then there is nothing to replay.
     */
    private List<HistoryItemModel> history;
    private ScriptProgressModel progress;
    private int roleInterval;
    private String replyToast;
    /**
     * likeNum is an int but useNum is a String, so only likeNum can change arithmetically without
     * parsing.
     */
    private int likeNum;
    /**
     * A missing key reads as 0, meaning not liked.
     */
    private int isKike;
    /**
     * isCreator and isAuthor are ints rather than booleans. A missing key reads as 0, and any
     * other value must be compared explicitly.
     */
    private int isCreator;
    private int isAuthor;
    private String useNum;
    private int publishMode;
    /**
     * A missing key reads as 0, which leaves suggestions on.
     */
    private int closeSuggestion;
    /**
     * hasHistory is false when absent and chatStatus reads as 0. Both must arrive in the JSON for
     * paged history to apply.
     */
    private boolean hasHistory;
    private int chatStatus;
    /**
     * Position of the page showing this script in the home pager.
     */
    private transient int cIndex;

    public ChatExtModel getChatExt() {
        return chatExt;
    }

    public void setChatExt(ChatExtModel chatExt) {
        this.chatExt = chatExt;
    }

    public String getThreadId() {
        return threadId;
    }

    public void setThreadId(String threadId) {
        this.threadId = threadId;
    }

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

    public UgcCreatorModel getUgcCreator() {
        return ugcCreator;
    }

    public void setUgcCreator(UgcCreatorModel ugcCreator) {
        this.ugcCreator = ugcCreator;
    }

    public List<RoleInfo> getRoleList() {
        return roleList;
    }

    public void setRoleList(List<RoleInfo> roleList) {
        this.roleList = roleList;
    }

    public List<HistoryItemModel> getHistory() {
        return history;
    }

    public void setHistory(List<HistoryItemModel> history) {
        this.history = history;
    }

    public ScriptProgressModel getProgress() {
        return progress;
    }

    public void setProgress(ScriptProgressModel progress) {
        this.progress = progress;
    }

    /**
     * Pause in ms between two role messages in immersive mode; 0 uses the default.
     */
    public int getRoleInterval() {
        return roleInterval;
    }

    public void setRoleInterval(int roleInterval) {
        this.roleInterval = roleInterval;
    }

    public String getReplyToast() {
        return replyToast;
    }

    public void setReplyToast(String replyToast) {
        this.replyToast = replyToast;
    }

    public int getLikeNum() {
        return likeNum;
    }

    public void setLikeNum(int likeNum) {
        this.likeNum = likeNum;
    }

    /**
     * 1 when the user likes this script.
     */
    public int getIsKike() {
        return isKike;
    }

    public void setIsKike(int isKike) {
        this.isKike = isKike;
    }

    public int getIsCreator() {
        return isCreator;
    }

    public void setIsCreator(int isCreator) {
        this.isCreator = isCreator;
    }

    public int getIsAuthor() {
        return isAuthor;
    }

    public void setIsAuthor(int isAuthor) {
        this.isAuthor = isAuthor;
    }

    public String getUseNum() {
        return useNum;
    }

    public void setUseNum(String useNum) {
        this.useNum = useNum;
    }

    /**
     * 1 while the script is private (not published).
     */
    public int getPublishMode() {
        return publishMode;
    }

    public void setPublishMode(int publishMode) {
        this.publishMode = publishMode;
    }

    /**
     * 1 turns reply suggestions off for this script.
     */
    public int getCloseSuggestion() {
        return closeSuggestion;
    }

    public void setCloseSuggestion(int closeSuggestion) {
        this.closeSuggestion = closeSuggestion;
    }

    public boolean isHasHistory() {
        return hasHistory;
    }

    public void setHasHistory(boolean hasHistory) {
        this.hasHistory = hasHistory;
    }

    public int getChatStatus() {
        return chatStatus;
    }

    public void setChatStatus(int chatStatus) {
        this.chatStatus = chatStatus;
    }

    public int getcIndex() {
        return cIndex;
    }

    public void setcIndex(int cIndex) {
        this.cIndex = cIndex;
    }
}
