/*
 * Bundles the agent, thread, the user's text and optional extra data for one send.
 */
package com.baidu.newbridge.modules.main.main.home.request.param;

import com.baidu.newbridge.modules.main.main.home.model.init.ChatExtModel;
import com.baidu.newbridge.utils.KeepAttr;

/**
 * Sends the user's text; the reply comes back as a stream of MsgModel events.
 */
public class ChatSendParam implements KeepAttr {

    private String agentId;
    private String threadId;
    /**
     * Sent as given. Nothing here trims it or rejects an empty text.
     */
    private String text;
    /**
     * Optional extra data, which stays null unless the caller sets it.
     */
    private ChatExtModel chatExt;

    public String getAgentId() {
        return agentId;
    }

    public void setAgentId(String agentId) {
        this.agentId = agentId;
    }

    public String getThreadId() {
        return threadId;
    }

    public void setThreadId(String threadId) {
        this.threadId = threadId;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public ChatExtModel getChatExt() {
        return chatExt;
    }

    public void setChatExt(ChatExtModel chatExt) {
        this.chatExt = chatExt;
    }
}
