/*
 * The route name and Activity class are fixed when the entry is built; params and config can still
 * change afterwards.
 */
package com.baidu.newbridge;

import java.util.HashMap;
import java.util.Map;

/**
 * One registered page: its route name, the Activity that shows it, the extras every start of it
 * carries and its page config.
 */
public class PageModel {
    private final String name;
    private final Class startClass;
    private final Map<String, Object> params = new HashMap<>();
    public BasePage config;

    public PageModel(String name, Class cls) {
        this.name = name;
        this.startClass = cls;
    }

    public String getName() {
        return name;
    }

    public Class getStartClass() {
        return startClass;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    /**
     * Merges into the live params map, with a later value replacing an earlier one under the same
     * key; null is ignored, and this is returned so calls can be chained.
     */
    public PageModel addParams(Map<String, Object> map) {
        if (map != null) {
            params.putAll(map);
        }
        return this;
    }
}
