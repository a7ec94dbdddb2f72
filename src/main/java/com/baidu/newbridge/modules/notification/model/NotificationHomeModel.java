/*
 * Holds two Brief values, one for interactive and one for system notifications. Each Brief maps
 * the snake_case JSON keys onto its fields through @SerializedName.
 */
package com.baidu.newbridge.modules.notification.model;

import com.baidu.newbridge.utils.KeepAttr;
import com.google.gson.annotations.SerializedName;

/**
 * Latest interactive and system notification, each with its unread count.
 */
public class NotificationHomeModel implements KeepAttr {
    /**
     * Null when the response has no such object, so callers check before reading either Brief.
     */
    private Brief interactive;
    private Brief system;

    public Brief getInteractive() {
        return interactive;
    }

    public void setInteractive(Brief interactive) {
        this.interactive = interactive;
    }

    public Brief getSystem() {
        return system;
    }

    public void setSystem(Brief system) {
        this.system = system;
    }

    public static class Brief implements KeepAttr {
        @SerializedName("latest_title")
        private String latestTitle;
        @SerializedName("latest_time")
        private long latestTime;
        @SerializedName("msg_count")
        private int msgCount;

        public String getLatestTitle() {
            return latestTitle;
        }

        public void setLatestTitle(String latestTitle) {
            this.latestTitle = latestTitle;
        }

        public long getLatestTime() {
            return latestTime;
        }

        public void setLatestTime(long latestTime) {
            this.latestTime = latestTime;
        }

        public int getMsgCount() {
            return msgCount;
        }

        public void setMsgCount(int msgCount) {
            this.msgCount = msgCount;
        }
    }
}
