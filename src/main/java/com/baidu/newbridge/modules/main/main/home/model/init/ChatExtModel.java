/*
 * Keeps a script's chat context in plain fields. It can be read from JSON and, being Serializable,
 * can travel whole in a Bundle.
 */
package com.baidu.newbridge.modules.main.main.home.model.init;

import com.baidu.newbridge.utils.KeepAttr;

import java.io.Serializable;

/**
 * Chat context sent with every message of a script. from is the entry source, msgFrom 1 a
 * recommended reply, scene 1 a preview; rebuild with messageId regenerates the replies after that
 * message.
 */
public class ChatExtModel implements KeepAttr, Serializable {

    /**
     * The string fields stay null when the JSON leaves them out.
     */
    private String agentId;
    private String chapterId;
    private String from;
    /**
     * msgFrom and scene are ints, so a missing key reads as 0. That means neither a recommended
     * reply nor a preview.
     */
    private int msgFrom;
    private int scene;
    /**
     * This is false when absent. Set it together with messageId, because the flag alone names no
     * message to rebuild from.
     */
    private boolean rebuild;
    private String messageId;

    public String getAgentId() {
        return agentId;
    }

    public void setAgentId(String agentId) {
        this.agentId = agentId;
    }

    public String getChapterId() {
        return chapterId;
    }

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public int getMsgFrom() {
        return msgFrom;
    }

    public void setMsgFrom(int msgFrom) {
        this.msgFrom = msgFrom;
    }

    public int getScene() {
        return scene;
    }

    public void setScene(int scene) {
        this.scene = scene;
    }

    public boolean isRebuild() {
        return rebuild;
    }

    public void setRebuild(boolean rebuild) {
        this.rebuild = rebuild;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }
}
