/*
 * Every callback receives the playback address; onPause also receives a time, and canPlay returns
 * the decision.
 */
package com.baidu.newbridge;

/**
 * 音频/视频播放状态监听，to 为播放地址
 */
public interface MediaPlayListener {
    /**
     * 开始播放前询问是否允许播放
     */
    boolean canPlay(String to);

    void onStart(String to);

    void onPause(String to, int time);

    void onResume(String to);

    void onStop(String to);

    void onComplete(String to);
}
