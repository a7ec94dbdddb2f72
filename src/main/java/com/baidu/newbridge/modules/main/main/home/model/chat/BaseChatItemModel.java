/*
 * Holds the fields that every chat list row shares: two values read from JSON, plus a set of
 * per-row display flags and timers. Gson and Java serialization both skip transient fields. A row
 * that is serialized and read back therefore arrives with every flag false, every time 0 and
 * syncRunnable null. Subclasses add the content of each row kind.
 */
package com.baidu.newbridge.modules.main.main.home.model.chat;

import com.baidu.newbridge.utils.KeepAttr;

import java.io.Serializable;

/**
 * Base of every row in the script chat list. Server fields are msgId and type (the content type,
 * such as "text"); the rest is list state kept by the presenter and the views, transient so it is
 * never written to JSON or an intent.
 */
public class BaseChatItemModel implements KeepAttr, Serializable {

    /**
     * Null until it is set in code or read from JSON.
     */
    private String msgId;
    /**
     * InitChatItemModel.Deserializer overwrites this with the enclosing content's type, so a type
     * key inside a data object never survives the read.
     */
    private String type;
    private transient int parentInterval;
    /**
     * This field is also transient because a Runnable need not be Serializable. Without the
     * modifier, writing the row into an intent could fail with NotSerializableException.
     */
    private transient Runnable syncRunnable;
    private transient boolean showAnim;
    private transient long showAnimTime;
    private transient boolean fastClickFlag;
    private transient boolean hintAnim;
    private transient boolean hintAnimShow;
    private transient boolean showReplaySuggestIcon;
    private transient boolean showReplaySuggest;
    private transient boolean keyboardShow;
    /**
     * All three flags start false on a new row and return to false after deserialization.
     */
    private transient boolean loading;
    private transient boolean error;
    private transient boolean resend;
    private transient long printTime;

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Gap in ms before the next queued row is released.
     */
    public int getParentInterval() {
        return parentInterval;
    }

    public void setParentInterval(int parentInterval) {
        this.parentInterval = parentInterval;
    }

    /**
     * Runs once when the row is shown, then is cleared by the presenter.
     */
    public Runnable getSyncRunnable() {
        return syncRunnable;
    }

    public void setSyncRunnable(Runnable syncRunnable) {
        this.syncRunnable = syncRunnable;
    }

    /**
     * getShowAnim and isShowAnim read the same field, so either name gives the same value. Keep
     * them in step if the field changes.
     */
    public boolean getShowAnim() {
        return showAnim;
    }

    public boolean isShowAnim() {
        return showAnim;
    }

    public void setShowAnim(boolean showAnim) {
        this.showAnim = showAnim;
    }

    public long getShowAnimTime() {
        return showAnimTime;
    }

    public void setShowAnimTime(long showAnimTime) {
        this.showAnimTime = showAnimTime;
    }

    public boolean getFastClickFlag() {
        return fastClickFlag;
    }

    public void setFastClickFlag(boolean fastClickFlag) {
        this.fastClickFlag = fastClickFlag;
    }

    public boolean getHintAnim() {
        return hintAnim;
    }

    public void setHintAnim(boolean hintAnim) {
        this.hintAnim = hintAnim;
    }

    public boolean isHintAnimShow() {
        return hintAnimShow;
    }

    public void setHintAnimShow(boolean hintAnimShow) {
        this.hintAnimShow = hintAnimShow;
    }

    /**
     * The icon flag and the suggestion flag are independent, so setting one leaves the other as it
     * was.
     */
    public boolean getShowReplaySuggestIcon() {
        return showReplaySuggestIcon;
    }

    public void setShowReplaySuggestIcon(boolean showReplaySuggestIcon) {
        this.showReplaySuggestIcon = showReplaySuggestIcon;
    }

    public boolean getShowReplaySuggest() {
        return showReplaySuggest;
    }

    public void setShowReplaySuggest(boolean showReplaySuggest) {
        this.showReplaySuggest = showReplaySuggest;
    }

    public boolean getKeyboardShow() {
        return keyboardShow;
    }

    public boolean isKeyboardShow() {
        return keyboardShow;
    }

    public void setKeyboardShow(boolean keyboardShow) {
        this.keyboardShow = keyboardShow;
    }

    /**
     * Like showAnim and keyboardShow, loading has two getters over one field.
     */
    public boolean getLoading() {
        return loading;
    }

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public boolean isError() {
        return error;
    }

    public void setError(boolean error) {
        this.error = error;
    }

    public boolean isResend() {
        return resend;
    }

    public void setResend(boolean resend) {
        this.resend = resend;
    }

    /**
     * Delay in ms before the typewriter starts printing the row.
     */
    public long getPrintTime() {
        return printTime;
    }

    public void setPrintTime(long printTime) {
        this.printTime = printTime;
    }
}
