/*
 * Holds one stream event: a status code and message, the message id, the event type as a raw
 * string and the list of results. The accessors validate nothing.
 */
package com.baidu.newbridge.modules.main.main.home.model.msg;

import com.baidu.newbridge.utils.KeepAttr;

import java.util.List;

/**
 * One event of the reply stream (and one answer of the chat history). code 0 is success; 10202
 * means the login expired. eventType is an EventType type.
 */
public class MsgModel implements KeepAttr {

    /**
     * Primitive, so an event that carries no code reads as 0.
     */
    private int code;
    private String msg;
    private String messageId;
    /**
     * A plain string rather than an enum value, so callers must compare it against the type names
     * themselves.
     */
    private String eventType;
    /**
     * One event may carry several results. The list is null when absent.
     */
    private List<MsgResultModel> result;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getEventType() {
        return eventType;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public List<MsgResultModel> getResult() {
        return result;
    }

    public void setResult(List<MsgResultModel> result) {
        this.result = result;
    }
}
