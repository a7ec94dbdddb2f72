/*
 * A share channel of type 14 that saves the item's bitmap to device storage. It is offered only
 * for the "SHARE_PIC" resource type.
 */
package com.baidu.newbridge.view.share.channel;

import android.content.Context;

import com.baidu.newbridge.PictureSaveUtils;
import com.baidu.newbridge.ShareChannel;
import com.baidu.newbridge.ShareData;
import com.baidu.newbridge.ShareListener;
import com.baidu.newbridge.ShareSetting;
import com.baidu.newbridge.StorageUtils;
import com.baidu.yuexia.R;

/**
 * 保存图片
 */
public class DownloadChannel extends ShareChannel {

    @Override
    public int getChannelType() {
        return 14;
    }

    @Override
    public int getBtnImage() {
        return R.drawable.icon_share_download;
    }

    @Override
    public void initShare(Context context, ShareSetting setting) {

    }


    @Override
    public boolean checkSupport(Context context, String type) {
        return "SHARE_PIC".equals(type);
    }

    @Override
    public String getBtnText() {
        return "保存图片";
    }

    @Override
    public void onShare(Context context, String resourceType, ShareData data, ShareListener listener) {
        // Without a bitmap nothing is saved. Otherwise the storage permission request is issued
        // and then saveImage is called straight after it, in that order.
        if (data.getBitmap() != null) {
            StorageUtils.requestStoragePermission();
            PictureSaveUtils.saveImage(context, data.getBitmap());
        }
        // The listener is notified with type 14 whether or not a bitmap was saved.
        if (listener != null) {
            listener.onShared(getChannelType());
        }
    }
}
