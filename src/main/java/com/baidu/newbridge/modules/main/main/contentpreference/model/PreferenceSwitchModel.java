/*
 * Reads switch_status from the reply to a recommend switch change; the field name matches the one
 * PreferenceSwitchParam sends.
 */
package com.baidu.newbridge.modules.main.main.contentpreference.model;

import com.baidu.newbridge.utils.KeepAttr;
import com.google.gson.annotations.SerializedName;

/**
 * Reply of the recommend switch change.
 */
public class PreferenceSwitchModel implements KeepAttr {
    @SerializedName("switch_status")
    private Integer switchStatus;

    public Integer getSwitchStatus() {
        return switchStatus;
    }

    public void setSwitchStatus(Integer switchStatus) {
        this.switchStatus = switchStatus;
    }
}
