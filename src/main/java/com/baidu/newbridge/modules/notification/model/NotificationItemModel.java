/*
 * Plain holder for one message's title, content, time and read flag, with getters and setters and
 * no checks.
 */
package com.baidu.newbridge.modules.notification.model;

import com.baidu.newbridge.utils.KeepAttr;

/**
 * One system message.
 */
public class NotificationItemModel implements KeepAttr {
    private String title;
    private String content;
    private long time;
    /**
     * Kept as a raw int rather than a boolean; callers decide which values mean read, and it is 0
     * when unset.
     */
    private int read;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getRead() {
        return read;
    }

    public void setRead(int read) {
        this.read = read;
    }
}
