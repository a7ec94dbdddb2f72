/*
 * Holds one row of the interactive notification list as read from the reply: who acted (name and
 * avatar), the message text and its time. The activity's row adapter reads all four fields.
 */
package com.baidu.newbridge.modules.interactive.model;

import com.baidu.newbridge.utils.KeepAttr;

/**
 * One interactive notification.
 */
public class InteractiveItemModel implements KeepAttr {
    private String name;
    private String avatar;
    private String content;
    /**
     * Passed to TimeFormatter.formatTime for the row's time label.
     */
    private long time;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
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
}
