/*
 * Response model of the update check registered in UpdateRequest. hasUpdate and isForce turn its
 * integer flags into booleans, while the plain getters and setters expose the raw values.
 */
package com.baidu.newbridge;

import com.baidu.newbridge.utils.KeepAttr;

/**
 * Answer of the update check: update is 1 when a newer version exists, with its version name,
 * what is new, the download address, and force 1 when it may not be skipped.
 */
public class UpdateModel implements KeepAttr {
    private int update;
    private String version;
    private String desc;
    private String url;
    private int force;

    /**
     * Only exactly 1 counts: 0, 2, or an int left at its default of 0 all read as no update.
     */
    public boolean hasUpdate() {
        return update == 1;
    }

    /**
     * The same rule as hasUpdate applies: any value other than 1 leaves the update optional, and
     * the dialog then offers a skip button and can be cancelled.
     */
    public boolean isForce() {
        return force == 1;
    }

    public int getUpdate() {
        return update;
    }

    public void setUpdate(int update) {
        this.update = update;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getForce() {
        return force;
    }

    public void setForce(int force) {
        this.force = force;
    }
}
