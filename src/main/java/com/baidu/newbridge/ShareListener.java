/*
 * ShareHelper's listener toasts on the three status calls and ignores both successes.
 */
package com.baidu.newbridge;

/**
 * Told how a share ended, with the channel type it went through. onShareSuccess: the target app
 * took the share; onShared: a local channel (copy, save, feedback) did its work; the status calls
 * carry why a share did not happen.
 */
public interface ShareListener {

    void onShareSuccess(int channelType);

    void onShared(int channelType);

    /**
     * ShareManager calls this with SHARE_FAIL whenever a WeChat share can't start.
     */
    void onShareFail(int channelType, ShareStatus status);

    void onStatus(int channelType, ShareStatus status);

    void onShareStatus(int channelType, ShareStatus status);
}
