/*
 * Carries one app-wide visibility change on the event bus: isForeGround is true on entering the
 * foreground and false on leaving it.
 */
package com.baidu.newbridge.utils.life;

/**
 * Posted on the event bus when the app comes to the foreground (its first screen starts) or goes
 * to the background (its last started screen stops).
 */
public class AppLifeEvent {
    public final boolean isForeGround;

    public AppLifeEvent(boolean isForeGround) {
        this.isForeGround = isForeGround;
    }
}
