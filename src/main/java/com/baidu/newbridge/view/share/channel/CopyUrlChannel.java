/*
 * A share channel of type 13 that copies the item's link to the clipboard. It is offered for the
 * "SHARE_URL" and "SHARE_PIC" resource types.
 */
package com.baidu.newbridge.view.share.channel;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.newbridge.AppContext;
import com.baidu.newbridge.ClipboardUtils;
import com.baidu.newbridge.ShareChannel;
import com.baidu.newbridge.ShareData;
import com.baidu.newbridge.ShareListener;
import com.baidu.newbridge.ShareSetting;
import com.baidu.newbridge.ToastUtil;
import com.baidu.yuexia.R;

/**
 * 复制链接
 */
public class CopyUrlChannel extends ShareChannel {

    @Override
    public int getChannelType() {
        return 13;
    }

    @Override
    public int getBtnImage() {
        return R.drawable.icon_url_copy;
    }

    @Override
    public void initShare(Context context, ShareSetting setting) {
    }

    @Override
    public boolean checkSupport(Context context, String type) {
        // Both type strings are compared with equals on a literal, so a null type gives false.
        return "SHARE_URL".equals(type) || "SHARE_PIC".equals(type);
    }

    @Override
    public String getBtnText() {
        return "复制链接";

    }

    @Override
    public void onShare(Context context, String url, ShareData data, ShareListener listener) {
        // Only the share URL is checked for emptiness. When it has text, the base URL is prepended
        // before copying and a toast confirms the copy.
        if (!TextUtils.isEmpty(data.getShareUrl())) {
            ClipboardUtils.copy(AppContext.getContext(), data.getBaseUrl() + data.getShareUrl());
            ToastUtil.show("已复制，把精彩传递给好友吧");
        }
        // The listener is told the share finished even when nothing was copied.
        if (listener != null) {
            listener.onShared(getChannelType());
        }
    }
}
