/*
 * Carries the new on or off state of automatic voice playback.
 */
package com.baidu.newbridge;

/**
 * 自动播放语音开关变化事件
 */
public class SwitchEvent {
    private boolean open;

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }
}
