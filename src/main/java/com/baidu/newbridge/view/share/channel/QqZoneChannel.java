/*
 * Shares links and images to Qzone through the Tencent SDK, following the same flow as
 * QqFriendChannel but with Qzone's request shapes. checkSupport lazily creates the Tencent client
 * with QqFriendChannel's app id, and it must run before onShare because share() uses that client
 * without checking it. A URL share builds a link bundle sent with shareToQzone, while each picture
 * route ends in shareSDFile, which uses publishToQzone; a bitmap is saved to a file on a
 * background thread first, and a remote image is downloaded and then saved. Images always travel
 * as a one-element string list under imageUrl.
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

import java.util.ArrayList;

public class QqZoneChannel extends ShareChannel {

    /**
     * Image style suffix added to remote image URLs through UrlHelper.withImageStyle;
     * QqFriendChannel uses it too, so changing it affects both channels.
     */
    public static final String APPEND_STRING =
            "x-bce-process=image/format,f_png/resize,m_mfit,w_270";

    /**
     * Set on the first checkSupport call; onShare relies on it being non-null.
     */
    private Tencent mTencent;

    /**
     * False if the client is missing or QQ is not installed; otherwise true only for the three
     * share types handled below, and false for anything else, including null.
     */
    @Override
    public boolean checkSupport(Context context, String shareType) {
        if (mTencent == null) {
            mTencent = Tencent.createInstance(QqFriendChannel.APP_ID, context.getApplicationContext());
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

    @Override
    public void initShare(Context context, ShareSetting shareSetting) {
    }

    /**
     * Share types not matched below fall through with no work and no listener callback.
     */
    @Override
    public void onShare(final Context context, final String shareType,
                        final ShareData shareData, final ShareListener onShareListener) {
        if ("SHARE_URL".equals(shareType)) {
            // targetUrl and title are always put, even when null, while the image and summary are
            // added only when non-empty.
            Bundle bundle = createBundle(1);
            bundle.putString("targetUrl", shareData.getTargetUrl());
            bundle.putString("title", shareData.getTitle());
            if (!TextUtils.isEmpty(shareData.getImageUrl())) {
                String imageUrl = shareData.getImageUrl();
                imageUrl = UrlHelper.withImageStyle(imageUrl, APPEND_STRING);
                // Qzone takes images as a list, so the single styled URL is wrapped in a
                // one-element ArrayList.
                ArrayList<String> imgList = new ArrayList<>();
                imgList.add(imageUrl);
                bundle.putStringArrayList("imageUrl", imgList);
            }
            if (!TextUtils.isEmpty(shareData.getSummary())) {
                bundle.putString("summary", shareData.getSummary());
            }
            share(context, bundle, true, onShareListener);
        } else if ("SHARE_SD_FILE".equals(shareType)) {
            // The local path is passed explicitly, and shareSDFile leaves out the image list if
            // that path is empty or null.
            shareSDFile(context, shareData, shareData.getImagePath(), onShareListener);
        } else if ("SHARE_PIC".equals(shareType)) {
            // Sources are tried in order: bitmap, then remote URL, then local path; with none of
            // them present nothing is shared and the listener is never called.
            if (shareData.getBitmap() != null) {
                shareBitmap(context, shareData.getBitmap(), shareData, onShareListener);
            } else if (!TextUtils.isEmpty(shareData.getImageUrl())) {
                // Only success is overridden here, since a download failure is reported by
                // downloadImg itself.
                downloadImg(context, shareData, onShareListener,
                        new ImageDownloadListener() {
                            @Override
                            public void onSuccess(Bitmap bitmap) {
                                shareBitmap(context, bitmap, shareData, onShareListener);
                            }
                        });
            } else if (!TextUtils.isEmpty(shareData.getImagePath())) {
                shareSDFile(context, shareData, shareData.getImagePath(), onShareListener);
            }
        }
    }

    /**
     * Stores the caller's request type under req_type; shareSDFile uses a different value from the
     * link share.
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
        // A failed download notifies the caller's download listener first and then sends
        // SHARE_FAIL, while success only hands the bitmap on, because the share outcome comes
        // later from the SDK.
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
            // Unlike QqFriendChannel, the saved path is not written back into shareData; it is
            // passed straight to shareSDFile once back on the main thread.
            String path = BitmapEncoder.saveToFile(bitmap, false);
            new Handler(Looper.getMainLooper()).post(() -> {
                shareSDFile(context, shareData, path, onShareListener);
            });
        });
    }

    private void shareSDFile(Context context, ShareData shareData, String path,
                             ShareListener onShareListener) {
        // The image list is added only for a non-empty path, so an empty or null path yields a
        // bundle with text but no images.
        Bundle bundle = createBundle(3);
        if (!TextUtils.isEmpty(path)) {
            ArrayList<String> imgList = new ArrayList<>();
            imgList.add(path);
            bundle.putStringArrayList("imageUrl", imgList);
        }
        // Only one text field is sent: summary is preferred, and title is used only when summary
        // is empty. For example, an empty summary with the title "News" sends "News" as the
        // summary.
        if (!TextUtils.isEmpty(shareData.getSummary())) {
            bundle.putString("summary", shareData.getSummary());
        } else if (!TextUtils.isEmpty(shareData.getTitle())) {
            bundle.putString("summary", shareData.getTitle());
        }
        share(context, bundle, false, onShareListener);
    }

    // true shares a link to Qzone, false publishes local images to Qzone
    private void share(final Context context, Bundle bundle, boolean share,
                       final ShareListener onShareListener) {
        if (bundle == null) {
            return;
        }
        // One listener serves both SDK calls; cancel and error both report SHARE_FAIL, so callers
        // can't tell them apart.
        IUiListener listener = new IUiListener() {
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
        };
        // context is cast to Activity in both branches, so callers must pass an Activity.
        if (share) {
            mTencent.shareToQzone((Activity) context, bundle, listener);
        } else {
            mTencent.publishToQzone((Activity) context, bundle, listener);
        }
    }

    @Override
    public int getBtnImage() {
        return R.drawable.icon_qq_qzone;
    }

    @Override
    public String getBtnText() {
        return "QQ空间";
    }

    @Override
    public int getChannelType() {
        // Fixed channel id passed to every listener callback of this class.
        return 11;
    }

}
