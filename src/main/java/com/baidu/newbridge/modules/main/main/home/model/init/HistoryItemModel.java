/*
 * Maps one init history message from JSON: who sent it, its id and its list of contents. Each
 * content goes through InitChatItemModel.Deserializer. Every object entry therefore arrives with
 * non-null data of the class its type names.
 */
package com.baidu.newbridge.modules.main.main.home.model.init;

import com.baidu.newbridge.modules.main.main.home.model.msg.RoleInfo;
import com.baidu.newbridge.utils.KeepAttr;

import java.io.Serializable;
import java.util.List;

/**
 * One message of the history that comes with a script's init: type is a ChatItemType type (user,
 * role, prologue or narration).
 */
public class HistoryItemModel implements KeepAttr, Serializable {

    private String messageId;
    /**
     * This is an int, so a missing key reads as 0.
     */
    private int type;
    private RoleInfo roleInfo;
    /**
     * Null when the key is missing. A non-object entry in the array becomes a null element.
     */
    private List<InitChatItemModel> content;

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public RoleInfo getRoleInfo() {
        return roleInfo;
    }

    public void setRoleInfo(RoleInfo roleInfo) {
        this.roleInfo = roleInfo;
    }

    public List<InitChatItemModel> getContent() {
        return content;
    }

    public void setContent(List<InitChatItemModel> content) {
        this.content = content;
    }
}
