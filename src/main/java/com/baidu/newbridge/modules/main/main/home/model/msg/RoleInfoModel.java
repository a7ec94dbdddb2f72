/*
 * Wraps a single RoleInfo so a step's JSON content can be parsed into it. roleInfo is null when
 * the content lacks it.
 */
package com.baidu.newbridge.modules.main.main.home.model.msg;

import com.baidu.newbridge.utils.KeepAttr;

/**
 * Content of a "role" step: the role that speaks the messages that follow.
 */
public class RoleInfoModel implements KeepAttr {

    private RoleInfo roleInfo;

    public RoleInfo getRoleInfo() {
        return roleInfo;
    }

    public void setRoleInfo(RoleInfo roleInfo) {
        this.roleInfo = roleInfo;
    }
}
