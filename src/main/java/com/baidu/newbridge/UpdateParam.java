/*
 * Request body of the update check registered in UpdateRequest. checkUpdate fills both fields
 * before sending, and either of them may be null.
 */
package com.baidu.newbridge;

import com.baidu.newbridge.utils.KeepAttr;

/**
 * Update check: the installed version name and where the check was made.
 */
public class UpdateParam implements KeepAttr {
    private String version;
    private String source;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }
}
