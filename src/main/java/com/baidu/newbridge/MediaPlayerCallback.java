/*
 * Every callback passes the MediaPlayer concerned; since calls may come off the main thread, UI
 * work must be posted to it.
 */
package com.baidu.newbridge;

import android.media.MediaPlayer;

/**
 * VideoPlayer中MediaPlayer的生命周期回调，可能在非主线程回调
 */
public interface MediaPlayerCallback {

    /**
     * 新的MediaPlayer开始准备
     */
    void onPrepare(MediaPlayer mp);

    void onPlayStart(MediaPlayer mp);

    /**
     * MediaPlayer已释放，不能再使用
     */
    void onRelease(MediaPlayer mp);
}
