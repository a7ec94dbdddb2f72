/*
 * Shares links and images to QQ contacts through the Tencent SDK under the ShareChannel contract.
 * checkSupport lazily creates the Tencent client, so it has to run before onShare, whose requests
 * all end in share() using that client. A URL share goes out directly as a link bundle, while
 * picture shares converge on shareSDFile: a bitmap is first written to a file on a background
 * thread, a remote image is downloaded and then written the same way, and a local path is sent as
 * is. SDK results, including a user cancel, and download failures reach the ShareListener as
 * success or SHARE_FAIL.
 */
package com.baidu.newbridge.view.share.channel;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.baidu.newbridge.BackgroundExecutor;
import com.baidu.newbridge.BitmapEncoder;
import com.baidu.newbridge.ImageDownloadListener;
import com.baidu.newbridge.ImageDownloader;
import com.baidu.newbridge.ShareChannel;
import com.baidu.newbridge.ShareData;
import com.baidu.newbridge.ShareListener;
import com.baidu.newbridge.ShareSetting;
import com.baidu.newbridge.ShareStatus;
import com.baidu.newbridge.UrlHelper;
import com.baidu.yuexia.R;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

public class QqFriendChannel extends ShareChannel {

    /**
     * App id given to Tencent.createInstance; QqZoneChannel reuses it, so both channels create
     * their clients with the same id.
     */
    public static final String APP_ID = "YOUR_QQ_APP_ID";

    /**
     * Created on the first checkSupport call and reused afterwards; the share paths dereference it
     * without a null check, so it must already be set when onShare runs.
     */
    private Tencent mTencent;

    /**
     * Returns false when the client can't be created or QQ is not installed; otherwise only the
     * three share types handled in onShare return true, and any other type, including null,
     * returns false.
     */
    @Override
    public boolean checkSupport(Context context, String shareType) {
        if (mTencent == null) {
            mTencent = Tencent.createInstance(APP_ID, context.getApplicationContext());
        }
        if (mTencent == null || !mTencent.isQQInstalled(context)) {
            return false;
        }
        if ("SHARE_URL".equals(shareType) || "SHARE_PIC".equals(shareType) ||
                "SHARE_SD_FILE".equals(shareType)) {
            return true;
        }
        return false;
    }

    /**
     * Nothing to configure here, since the client is set up lazily in checkSupport.
     */
    @Override
    public void initShare(Context context, ShareSetting shareSetting) {
    }

    /**
     * Dispatches on shareType; a type not listed here is ignored and the listener is never called.
     */
    @Override
    public void onShare(final Context context, final String shareType,
                        final ShareData shareData, final ShareListener onShareListener) {
        if ("SHARE_URL".equals(shareType)) {
            // A link bundle always gets targetUrl and title, even when they are null, while
            // summary and image are added only when non-empty.
            Bundle bundle = createBundle(1);
            bundle.putString("targetUrl", shareData.getTargetUrl());
            bundle.putString("title", shareData.getTitle());
            if (!TextUtils.isEmpty(shareData.getSummary())) {
                bundle.putString("summary", shareData.getSummary());
            }
            if (!TextUtils.isEmpty(shareData.getImageUrl())) {
                String imageUrl = shareData.getImageUrl();
                // The image URL gets the style suffix that QqZoneChannel defines, applied through
                // UrlHelper.withImageStyle.
                imageUrl = UrlHelper.withImageStyle(imageUrl,
                        QqZoneChannel.APPEND_STRING);
                bundle.putString("imageUrl", imageUrl);
            }
            share(context, bundle, onShareListener);
        } else if ("SHARE_SD_FILE".equals(shareType)) {
            shareSDFile(context, shareData, onShareListener);
        } else if ("SHARE_PIC".equals(shareType)) {
            // Picture sources are tried in order: bitmap, then remote URL, then local path; if
            // none is present nothing is shared and no callback fires.
            if (shareData.getBitmap() != null) {
                shareBitmap(context, shareData.getBitmap(), shareData, onShareListener);
            } else if (!TextUtils.isEmpty(shareData.getImageUrl())) {
                // Only success is handled here, because a failed download is already reported to
                // onShareListener inside downloadImg.
                downloadImg(context, shareData, onShareListener, new ImageDownloadListener() {
                    @Override
                    public void onSuccess(Bitmap bitmap) {
                        shareBitmap(context, bitmap, shareData, onShareListener);
                    }
                });
            } else if (!TextUtils.isEmpty(shareData.getImagePath())) {
                shareSDFile(context, shareData, onShareListener);
            }
        }
    }

    /**
     * Every request bundle carries the caller's request type under req_type.
     */
    private Bundle createBundle(int type) {
        Bundle bundle = new Bundle();
        bundle.putInt("req_type", type);
        return bundle;
    }

    private void downloadImg(final Context context, final ShareData shareData,
                             final ShareListener onShareListener,
                             final ImageDownloadListener onImgDownloadListener) {
        ImageDownloader imageDownloader = new ImageDownloader();
        // On failure the caller's download listener is told first, then the share listener gets
        // SHARE_FAIL; success is only passed on, because the share result comes later from the
        // SDK.
        imageDownloader.download(context, shareData, new ImageDownloadListener() {
            @Override
            public void onFail() {
                if (onImgDownloadListener != null) {
                    onImgDownloadListener.onFail();
                }
                if (onShareListener != null) {
                    onShareListener.onShareFail(getChannelType(), ShareStatus.SHARE_FAIL);
                }
            }

            @Override
            public void onSuccess(Bitmap bitmap) {
                if (onImgDownloadListener != null) {
                    onImgDownloadListener.onSuccess(bitmap);
                }
            }
        });
    }

    private void shareBitmap(final Context context, Bitmap bitmap,
                             final ShareData shareData, final ShareListener onShareListener) {
        // Save the bitmap off the main thread, then share the saved file on the main thread
        BackgroundExecutor.getInstance().execute(() -> {
            String path = BitmapEncoder.saveToFile(bitmap, false);
            new Handler(Looper.getMainLooper()).post(() -> {
                // The saved path is written back into shareData, so the caller's object now points
                // at the file, and shareSDFile reads the path from there.
                shareData.setImagePath(path);
                shareSDFile(context, shareData, onShareListener);
            });
        });
    }

    private void shareSDFile(Context context, ShareData shareData, ShareListener onShareListener) {
        // imageLocalUrl is always set from shareData's path, while title and summary are included
        // only when non-empty.
        Bundle bundle = createBundle(5);
        bundle.putString("imageLocalUrl", shareData.getImagePath());
        if (!TextUtils.isEmpty(shareData.getTitle())) {
            bundle.putString("title", shareData.getTitle());
        }
        if (!TextUtils.isEmpty(shareData.getSummary())) {
            bundle.putString("summary", shareData.getSummary());
        }
        share(context, bundle, onShareListener);
    }

    /**
     * context is cast to Activity, so callers must pass an Activity. Cancel and error both map to
     * SHARE_FAIL, so the listener cannot tell a user cancel from an SDK error.
     */
    private void share(final Context context, Bundle bundle, final ShareListener onShareListener) {
        if (bundle == null) {
            return;
        }
        mTencent.shareToQQ((Activity) context, bundle, new IUiListener() {
            @Override
            public void onCancel() {
                if (onShareListener != null) {
                    onShareListener.onShareFail(getChannelType(), ShareStatus.SHARE_FAIL);
                }
            }

            @Override
            public void onComplete(Object o) {
                if (onShareListener != null) {
                    onShareListener.onShareSuccess(getChannelType());
                }
            }

            @Override
            public void onError(UiError uiError) {
                if (onShareListener != null) {
                    onShareListener.onShareFail(getChannelType(), ShareStatus.SHARE_FAIL);
                }
            }
        });
    }

    @Override
    public int getBtnImage() {
        return R.drawable.icon_qq;
    }

    @Override
    public String getBtnText() {
        return "QQ好友";
    }

    @Override
    public int getChannelType() {
        // Fixed channel id passed to every listener callback of this class.
        return 10;
    }

}
