/*
 * Collects channel keys and their values in one map. put returns this so calls can be chained.
 * getConfig hands out the live map itself rather than a copy.
 */
package com.baidu.newbridge;

import java.util.HashMap;
import java.util.Map;

/**
 * Settings handed to every channel's initShare: the channels' keys (such as the WeChat app id).
 */
public class ShareSetting {
    public static final String KEY_WECHAT_APP_ID = "wechat_app_id";

    private final Map<String, String> config = new HashMap<>();

    /**
     * A repeated key replaces the earlier value, as HashMap.put does.
     */
    public ShareSetting put(String key, String value) {
        config.put(key, value);
        return this;
    }

    public Map<String, String> getConfig() {
        return config;
    }
}
