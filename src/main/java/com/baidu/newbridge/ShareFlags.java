/*
 * Scene codes that ShareHandler.channelFlag picks to pass to ShareManager.
 */
package com.baidu.newbridge;

public final class ShareFlags {
    public static final int SHARE_SCENE_FRIEND = 0;
    public static final int SHARE_SCENE_TIMELINE = 1;
}
