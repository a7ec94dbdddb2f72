/*
 * Binds a channel to the share type and data chosen by ShareHelper; the panel reads its title,
 * icon and type from the channel, and share forwards to the channel's onShare with the stored type
 * and data.
 */
package com.baidu.newbridge;

import android.content.Context;

/**
 * One button of the share panel: a channel with the share type and data it shares.
 */
public class ShareItem {
    private final ShareChannel channel;
    private final String shareType;
    private final ShareData shareData;

    public ShareItem(ShareChannel channel, String shareType, ShareData shareData) {
        this.channel = channel;
        this.shareType = shareType;
        this.shareData = shareData;
    }

    /**
     * The channel type (ShareChannel.getChannelType).
     */
    public int getType() {
        // Read on each call from the channel; this is the value passed to the caller's
        // channel-click callback.
        return channel.getChannelType();
    }

    public String getTitle() {
        return channel.getBtnText();
    }

    public int getIcon() {
        return channel.getBtnImage();
    }

    public ShareData getShareData() {
        return shareData;
    }

    public String getShareType() {
        return shareType;
    }

    public ShareChannel getChannel() {
        return channel;
    }

    public void share(Context context, ShareListener listener) {
        channel.onShare(context, shareType, shareData, listener);
    }
}
