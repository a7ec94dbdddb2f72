/*
 * Share channel that routes a request by type to the ShareManager singleton. It first checks
 * isWechatInstalled and, for channel type -101, version support. URL, picture, mini-program and
 * assets-file shares load an image through ImageLoader and share inside the bitmap callback, while
 * SD-file shares go straight through. Failures reach the listener as ShareStatus values, and the
 * not-installed and low-version cases also show a toast.
 */
package com.baidu.newbridge;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;

public abstract class ShareHandler extends ShareChannel {
    /**
     * Example: a getChannelType() of -100 gives SHARE_SCENE_FRIEND (0); -101 or any other value
     * gives SHARE_SCENE_TIMELINE (1).
     */
    private int channelFlag() {
        return getChannelType() == -100 ? ShareFlags.SHARE_SCENE_FRIEND : ShareFlags.SHARE_SCENE_TIMELINE;
    }

    /**
     * Wraps the caller's callback: success forwards the bitmap, while failure forwards onFail and
     * also reports SHARE_FAIL, so share branches need not report load failures themselves; a null
     * callback or listener is skipped.
     */
    private void downloadImg(final Context context, final ShareData data, final ShareListener listener, final BitmapCallback callback) {
        new ImageLoader().load(context, data, new BitmapCallback() {
            @Override
            public void onSuccess(Bitmap bitmap) {
                if (callback != null) {
                    callback.onSuccess(bitmap);
                }
            }

            @Override
            public void onFail() {
                if (callback != null) {
                    callback.onFail();
                }
                if (listener != null) {
                    listener.onStatus(getChannelType(), ShareStatus.SHARE_FAIL);
                }
            }
        });
    }

    /**
     * Protected so subclasses can replace the toast text that onShare shows.
     */
    protected String getNotWechatMessage() {
        return ShareStatus.NOT_WECHAT.getMsg();
    }

    protected String getNotSupportMessage() {
        return ShareStatus.NOT_SUPPORT.getMsg();
    }

    /**
     * Initializes the one ShareManager singleton with the setting's config, so every handler
     * shares that state.
     */
    @Override
    public void initShare(Context context, ShareSetting setting) {
        ShareManager.getInstance().init(context, setting.getConfig());
    }

    @Override
    public void onShare(final Context context, String type, final ShareData data, final ShareListener listener) {
        // Unlike downloadImg, this method calls listener.onStatus without a null check, so the
        // listener must be non-null on the rejecting paths.
        boolean installed = ShareManager.getInstance().isWechatInstalled();
        if (installed) {
            // Only channel type -101 needs a version check; a failure reports VERSON_LOW_WECHAT,
            // shows the not-support toast and returns before any share is attempted.
            if (getChannelType() == -101) {
                boolean b = ShareManager.getInstance().isWechatVersionSupported();
                if (!b) {
                    listener.onStatus(getChannelType(), ShareStatus.VERSON_LOW_WECHAT);
                    ToastUtil.show(getNotSupportMessage());
                    return;
                }
            }

            // The image-based branches share only after the image loads; if loading fails nothing
            // is shared and the listener has already received SHARE_FAIL.
            if (ShareConstants.ShareType.SHARE_URL.equals(type)) {
                downloadImg(context, data, listener, new BitmapCallback() {
                    @Override
                    public void onSuccess(Bitmap bitmap) {
                        ShareManager.getInstance().shareLink(context, data.getTitle(), data.getUrl(), data.getDescription(),
                                bitmap, channelFlag(), listener);
                    }
                });
            } else if (ShareConstants.ShareType.SHARE_PIC.equals(type)) {
                downloadImg(context, data, listener, new BitmapCallback() {
                    @Override
                    public void onSuccess(Bitmap bitmap) {
                        ShareManager.getInstance().sharePicture(context, bitmap, channelFlag(), listener);
                    }
                });
            } else if (ShareConstants.ShareType.SHARE_WECHAT_MINI_PROGRAM.equals(type)) {
                downloadImg(context, data, listener, new BitmapCallback() {
                    @Override
                    public void onSuccess(Bitmap bitmap) {
                        // Unlike the other types, the mini-program share passes no channelFlag.
                        ShareManager.getInstance().shareMiniProgram(context, data.getUrl(), data.getDescription(), data.getUserName(),
                                data.getTitle(), data.getPath(), data.getFilePath(), data.getAppId(), bitmap, listener);
                    }
                });
            } else if (ShareConstants.ShareType.SHARE_ASSETS_FILE.equals(type)) {
                downloadImg(context, data, listener, new BitmapCallback() {
                    @Override
                    public void onSuccess(Bitmap bitmap) {
                        ShareManager.getInstance().shareAssetsFile(context, data.getUrl(), data.getDescription(), data.getFilePath(),
                                bitmap, channelFlag(), listener);
                    }
                });
            } else if (ShareConstants.ShareType.SHARE_SD_FILE.equals(type)) {
                // No image is loaded for SD files; a null file path makes the File constructor
                // throw NullPointerException.
                ShareManager.getInstance().shareSdFile(context, new File(data.getFilePath()), channelFlag(), listener);
            } else {
                // An unknown type is reported as NOT_SUPPORT with no toast.
                listener.onStatus(getChannelType(), ShareStatus.NOT_SUPPORT);
            }
        } else {
            listener.onStatus(getChannelType(), ShareStatus.NOT_WECHAT);
            ToastUtil.show(getNotWechatMessage());
        }
    }
}
