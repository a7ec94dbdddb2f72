/*
 * Carries the profile-header request. yid and type are primitive, so a new param with no setter
 * calls sends yid 0, which means the logged-in user.
 */
package com.baidu.newbridge.modules.main.main.mine.request.param;

import com.baidu.newbridge.utils.KeepAttr;

/**
 * Profile header counts; yid 0 asks for the logged-in user.
 */
public class MineNumParam implements KeepAttr {
    private long yid;
    private int type;

    public long getYid() {
        return yid;
    }

    public void setYid(long yid) {
        this.yid = yid;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
