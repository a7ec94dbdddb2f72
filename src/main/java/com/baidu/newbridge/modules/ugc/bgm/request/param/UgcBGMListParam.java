/*
 * Holds one optional string and nothing else; leaving it unset sends the request with key null.
 */
package com.baidu.newbridge.modules.ugc.bgm.request.param;

import com.baidu.newbridge.utils.KeepAttr;

/**
 * Asks for the background music list; key picks a list, null asks for the default one.
 */
public class UgcBGMListParam implements KeepAttr {
    private String key;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
