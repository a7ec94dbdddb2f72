/*
 * sharedParams is created once and handed out live, so callers add extras by changing the returned
 * map; setDefaultConfig returns this for chaining.
 */
package com.baidu.newbridge;

import java.util.HashMap;
import java.util.Map;

/**
 * Settings shared by every page of the router: extras added to each page and the default page
 * config.
 */
public class RouterModule {
    private final Map<String, Object> sharedParams = new HashMap<>();
    private BasePage defaultConfig;

    public Map<String, Object> getSharedParams() {
        return sharedParams;
    }

    public BasePage getDefaultConfig() {
        return defaultConfig;
    }

    public RouterModule setDefaultConfig(BasePage defaultConfig) {
        this.defaultConfig = defaultConfig;
        return this;
    }
}
