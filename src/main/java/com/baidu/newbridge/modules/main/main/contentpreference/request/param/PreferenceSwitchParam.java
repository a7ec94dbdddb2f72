/*
 * Request body for the recommend switch, sent under switch_status; the value is boxed, so leaving
 * it unset leaves it null rather than 0.
 */
package com.baidu.newbridge.modules.main.main.contentpreference.request.param;

import com.baidu.newbridge.utils.KeepAttr;
import com.google.gson.annotations.SerializedName;

/**
 * Turns personal recommendation on (1) or off (0).
 */
public class PreferenceSwitchParam implements KeepAttr {
    @SerializedName("switch_status")
    private Integer switchStatus;

    public Integer getSwitchStatus() {
        return switchStatus;
    }

    public void setSwitchStatus(Integer switchStatus) {
        this.switchStatus = switchStatus;
    }
}
