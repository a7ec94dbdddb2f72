/*
 * Pairs a speaking role with one content. The content is read through
 * InitChatItemModel.Deserializer, so an object content always carries non-null data.
 */
package com.baidu.newbridge.modules.main.main.home.model.init;

import com.baidu.newbridge.modules.main.main.home.model.msg.RoleInfo;
import com.baidu.newbridge.utils.KeepAttr;

/**
 * One component of a history answer: the role that said it and what was said.
 */
public class ScriptHistory1Model implements KeepAttr {

    /**
     * Null when the JSON has no roleInfo.
     */
    private RoleInfo roleInfo;
    private InitChatItemModel content;

    public RoleInfo getRoleInfo() {
        return roleInfo;
    }

    public void setRoleInfo(RoleInfo roleInfo) {
        this.roleInfo = roleInfo;
    }

    public InitChatItemModel getContent() {
        return content;
    }

    public void setContent(InitChatItemModel content) {
        this.content = content;
    }
}
