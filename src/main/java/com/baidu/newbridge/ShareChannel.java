/*
 * ShareHelper asks every channel checkSupport for the share type, calls initShare on each that
 * accepts, and later runs onShare through ShareItem when its button is tapped.
 */
package com.baidu.newbridge;

import android.content.Context;

/**
 * One target of the share panel (WeChat, QQ, Xiaohongshu, copy link, save picture...). The panel
 * shows a channel when checkSupport accepts the share type, with its button image and text, and
 * hands the share to onShare when it is tapped.
 */
public abstract class ShareChannel {

    /**
     * The channel's id, reported back in every ShareListener callback.
     */
    public abstract int getChannelType();

    public abstract int getBtnImage();

    public abstract String getBtnText();

    /**
     * Called on each show of the panel, before the channel's button is built.
     */
    public abstract void initShare(Context context, ShareSetting setting);

    /**
     * Whether the channel can share this type (a ShareConstants.ShareType value).
     */
    public abstract boolean checkSupport(Context context, String type);

    public abstract void onShare(Context context, String type, ShareData data, ShareListener listener);
}
