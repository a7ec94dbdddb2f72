/*
 * Base for role messages. It adds the speaking role, read from JSON, and transient links to the
 * page and the bubble view showing the row. Being transient, these links are never written out
 * with the row.
 */
package com.baidu.newbridge.modules.main.main.home.model.chat;

import com.baidu.newbridge.modules.main.main.home.model.msg.RoleInfo;
import com.baidu.newbridge.modules.main.main.home.view.ScriptView;

/**
 * A message from a role of the script (text, image, meme or video).
 */
public class OtherBaseModel extends BaseChatItemModel {

    private RoleInfo roleInfo;
    /**
     * The page showing this row; set when the row is bound.
     */
    private transient ScriptView scriptView;
    /**
     * The bubble view currently showing this row; overwritten on each bind.
     */
    private transient Object otherBaseView;

    public RoleInfo getRoleInfo() {
        return roleInfo;
    }

    public void setRoleInfo(RoleInfo roleInfo) {
        this.roleInfo = roleInfo;
    }

    public ScriptView getScriptView() {
        return scriptView;
    }

    public void setScriptView(ScriptView scriptView) {
        this.scriptView = scriptView;
    }

    /**
     * This is typed as Object, so callers cast it to the bubble class they expect. A cast to the
     * wrong class throws ClassCastException at run time.
     */
    public Object getOtherBaseView() {
        return otherBaseView;
    }

    public void setOtherBaseView(Object otherBaseView) {
        this.otherBaseView = otherBaseView;
    }
}
