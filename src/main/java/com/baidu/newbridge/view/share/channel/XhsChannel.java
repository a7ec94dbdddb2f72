/*
 * Publishes a note through the Xhs share SDK. checkSupport registers the SDK once and remembers
 * whether the installed app can accept notes. onShare loads the app config first;
 * onShareBeforeGetTopic then rewrites the content's topic texts from the configured subject,
 * builds the note title and body, and picks an image source. A bitmap image is stamped with a
 * logo, encoded to a file on a background thread, and handed back to the main thread. share then
 * installs a one-shot SDK callback and reports the outcome to the ShareListener.
 */
package com.baidu.newbridge.view.share.channel;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.baidu.newbridge.AppConfigManager;
import com.baidu.newbridge.AppDebugUtils;
import com.baidu.newbridge.BackgroundExecutor;
import com.baidu.newbridge.BitmapEncoder;
import com.baidu.newbridge.ResponseCallback;
import com.baidu.newbridge.ShareChannel;
import com.baidu.newbridge.ShareContentData;
import com.baidu.newbridge.ShareData;
import com.baidu.newbridge.ShareListener;
import com.baidu.newbridge.ShareSetting;
import com.baidu.newbridge.ShareStatus;
import com.baidu.newbridge.StringUtils;
import com.baidu.newbridge.utils.config.model.AppConfigModel;
import com.baidu.newbridge.utils.config.model.SharedSubjectModel;
import com.baidu.newbridge.view.share.image.ImageWithLogoView;
import com.baidu.yuexia.R;
import com.xingin.xhssharesdk.XhsShareSdkTools;
import com.xingin.xhssharesdk.callback.XhsShareCallback;
import com.xingin.xhssharesdk.callback.XhsShareRegisterCallback;
import com.xingin.xhssharesdk.core.XhsShareSdk;
import com.xingin.xhssharesdk.model.config.XhsShareGlobalConfig;
import com.xingin.xhssharesdk.model.sharedata.XhsImageInfo;
import com.xingin.xhssharesdk.model.sharedata.XhsImageResourceBean;
import com.xingin.xhssharesdk.model.sharedata.XhsNote;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class XhsChannel extends ShareChannel {

    public static final String APP_ID = "YOUR_XHS_APP_ID";
    /**
     * Set on the first init call whether or not support is detected, so the check and registration
     * are attempted at most once per instance.
     */
    private boolean isInit;

    /**
     * True only when the SDK's support check returned result code 0; while false, checkSupport
     * rejects every share type.
     */
    private boolean isSupport;
    /**
     * Pool of six titles for completed stories; getShareTitle indexes it with a bound that must
     * match its length.
     */
    private String[] subTitleArray = {
            "小匣子什么时候才能送通关奖励～",
            "通关啦～这关在我手里就是纸老虎！",
            "在线蹲一个通关搭子～",
            "刚通关就被追着问攻略，这烦恼谁懂？",
            "把你的通关发出来，大家一起打分！",
            "通关成就又又又+1",
    };

    /**
     * Builds three labelled lines (name, optional description, intro), each ending in a newline,
     * and isTheater only switches the labels. The description line is skipped when null or empty.
     * Name and intro are appended even when null, which StringBuilder renders as "null".
     */
    private String getShareDesContent(boolean isTheater, String name, String description, String intro) {
        StringBuilder builder = new StringBuilder();
        if (isTheater) {
            builder.append("「故事名称」：")
                    .append(name).append("\n");
            if (!TextUtils.isEmpty(description)) {
                builder.append("「故事描述」：")
                        .append(description).append("\n");
            }
            builder.append("「故事简介」：")
                    .append(intro).append("\n");
        } else {
            builder.append("「角色姓名」：")
                    .append(name).append("\n");
            if (!TextUtils.isEmpty(description)) {
                builder.append("「角色描述」：")
                        .append(description).append("\n");
            }
            builder.append("「人物背景」：")
                    .append(intro).append("\n");
        }
        return builder.toString();
    }

    /**
     * Returns an empty string when the content is not ShareContentData. Otherwise type 1 selects
     * the story labels and any other type the character labels. Texts, if present, are joined with
     * spaces and appended after a newline, so texts ["a","b"] add "\n" + "a b" after the labelled
     * lines.
     */
    private String getShareDesc(ShareData shareData) {
        ShareContentData shareContentData = null;
        if (shareData.getContent() instanceof ShareContentData) {
            shareContentData = (ShareContentData) shareData.getContent();
        }
        String topic = null;
        if (shareContentData != null) {
            if (shareContentData.getTexts() != null) {
                topic = StringUtils.join(shareContentData.getTexts(), " ");
            }
        }
        StringBuilder description = new StringBuilder();
        if (shareContentData != null) {
            if (shareContentData.getType() == 1) {
                description.append(getShareDesContent(true, shareContentData.getName(), shareContentData.getDescription(),
                        shareContentData.getIntro()));
            } else {
                description.append(getShareDesContent(false, shareContentData.getName(), shareContentData.getDescription(),
                        shareContentData.getIntro()));
            }
        }
        if (topic != null) {
            description.append("\n");
            description.append(topic);
        }

        String shareDes = description.toString();
        return shareDes;
    }

    /**
     * Non-theater content always gets the chat line, regardless of isCompleted.
     */
    private String getShareTitle(boolean isCompleted, boolean isTheater) {
        if (isTheater) {
            if (isCompleted) {
                // Completed stories get a random subtitle
                int index = new Random().nextInt(6);
                if (index >= 6) {
                    index = 0;
                }
                return subTitleArray[index];
            }
            return "我发现一款超棒AI，即刻开启故事之旅！";
        }
        return "我发现一款超棒AI，即刻开启聊天时光！";
    }

    /**
     * isInit is set before the support check, so a device that fails the check is not checked
     * again on later calls.
     */
    private void init(Context context) {
        if (isInit) {
            return;
        }
        isInit = true;
        XhsShareGlobalConfig shareGlobalConfig = new XhsShareGlobalConfig();
        // Only checkResultCode 0 counts as support; any other code leaves isSupport false and
        // skips registration.
        boolean isSupportShareNote = XhsShareSdkTools.isSupportShareNote(context).checkResultCode == 0;
        if (!isSupportShareNote) {
            return;
        }
        isSupport = true;
        shareGlobalConfig.setEnableLog(AppDebugUtils.isDebugEnabled())
                .setClearCacheWhenShareComplete(true);
        // The authority must match a FileProvider declared by the app so the SDK can read local
        // image files.
        shareGlobalConfig.setFileProviderAuthority("com.baidu.yuexia.fileprovider");
        // The registration outcome is not recorded, so isSupport stays true whichever callback
        // fires.
        XhsShareSdk.registerApp(context, APP_ID, shareGlobalConfig,
                new XhsShareRegisterCallback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError(int errorCode, String errorMsg, @Nullable Exception exception) {

                    }
                });
    }

    /**
     * sharedSubjectModel is null when config loading failed or returned no subject, and then the
     * content's own texts are kept. Only SHARE_URL, SHARE_PIC and SHARE_SD_FILE produce a share;
     * other types return without notifying the listener.
     */
    private void onShareBeforeGetTopic(Context context, final String shareType, final ShareData shareData,
                                       SharedSubjectModel sharedSubjectModel,
                                       final ShareListener onShareListener) {
        ShareContentData shareContentData = null;
        if (shareData != null && shareData.getContent() instanceof ShareContentData) {
            shareContentData = (ShareContentData) shareData.getContent();

            if (sharedSubjectModel != null) {
                // Later assignments overwrite earlier ones, so completed beats theater, which
                // beats the default text. A completed type-1 item therefore uses getCompletedText.
                String topic = sharedSubjectModel.getRedNoteText();
                if (shareContentData.getType() == 1) {
                    topic = sharedSubjectModel.getRedNoteTheaterText();
                }
                if (shareContentData.isCompleted()) {
                    topic = sharedSubjectModel.getCompletedText();
                }
                // Configured topics replace the content's own texts
                if (!TextUtils.isEmpty(topic)) {
                    List<String> texts = shareContentData.getTexts();
                    if (texts != null) {
                        // Clears in place, changing the list held by shareContentData before
                        // addText refills it; if getTexts was null, the split parts are still
                        // added through addText.
                        texts.clear();
                    }
                    // Splits on the ideographic enumeration comma, so a topic "x、y" becomes two
                    // texts, which getShareDesc later joins as "x y".
                    String[] arr = topic.split("、");
                    for (String s : arr) {
                        shareContentData.addText(s);
                    }
                }
            }
        }
        // URL and picture shares take the same path: the image URL first, then the raw bitmap.
        // With neither, no share starts and the listener is not called.
        if ("SHARE_URL".equals(shareType) || "SHARE_PIC".equals(shareType)) {
            XhsNote note = new XhsNote();
            // A non-empty note title is prefixed to the generated title with no separator between
            // them.
            if (shareContentData != null && !TextUtils.isEmpty(shareContentData.getNoteTitle())) {
                note.setTitle(shareContentData.getNoteTitle()
                        + getShareTitle(shareContentData.isCompleted(), shareContentData.getType() == 1));
            } else {
                if (shareContentData != null) {
                    note.setTitle(getShareTitle(shareContentData.isCompleted(), shareContentData.getType() == 1));
                } else {
                    // Without ShareContentData the plain ShareData title is used, so shareData
                    // must be non-null on this path.
                    note.setTitle(shareData.getTitle());
                }
            }
            note.setContent(getShareDesc(shareData));
            if (!TextUtils.isEmpty(shareData.getImageUrl())) {
                ImageWithLogoView imageWithLogoView = new ImageWithLogoView(context);
                // The logo view gets a mutable copy, which is recycled in the callback, so the
                // content's own bitmap is left untouched.
                if (shareContentData != null && shareContentData.getBitmap() != null) {
                    Bitmap gBitmap = shareContentData.getBitmap().copy(
                            shareContentData.getBitmap().getConfig(), true);
                    String des = shareContentData.getDescription();
                    // Falls back to the intro when the description is empty, so the intro is shown
                    // when there is no description.
                    if (TextUtils.isEmpty(des)) {
                        des = shareContentData.getIntro();
                    }
                    imageWithLogoView.getBitmapWithLogo(shareContentData.getName(),
                            des,
                            shareContentData.getLogo(),
                            gBitmap,
                            bitmap -> {
                                if (bitmap != null) {
                                    shareBitmap(context, note, bitmap, onShareListener);
                                } else {
                                    // A null composed bitmap is reported as a failure; there is no
                                    // fallback to the URL.
                                    onShareListener.onShareStatus(getChannelType(), ShareStatus.SHARE_FAIL);
                                }
                                gBitmap.recycle();
                            });
                } else {
                    List<XhsImageResourceBean> imageList = new ArrayList<>();
                    // With no local bitmap, the image URL is passed straight to the SDK as a URL
                    // resource.
                    imageList.add(XhsImageResourceBean.fromUrl(shareData.getImageUrl()));
                    note.setImageInfo(new XhsImageInfo(imageList));
                    share(context, note, onShareListener);
                }
            } else if (shareData.getBitmap() != null) {
                shareBitmap(context, note, shareData.getBitmap(), onShareListener);
            }
        } else if ("SHARE_SD_FILE".equals(shareType)) {
            XhsNote note = new XhsNote();
            if (shareContentData != null && !TextUtils.isEmpty(shareContentData.getNoteTitle())) {
                note.setTitle(shareContentData.getNoteTitle()
                        + getShareTitle(shareContentData.isCompleted(), shareContentData.getType() == 1));
            } else {
                if (shareContentData != null) {
                    note.setTitle(getShareTitle(shareContentData.isCompleted(), shareContentData.getType() == 1));
                } else {
                    note.setTitle(shareData.getTitle());
                }
            }
            note.setContent(getShareDesc(shareData));
            // With no file path, the note is shared as text only.
            if (!TextUtils.isEmpty(shareData.getFilePath())) {
                List<XhsImageResourceBean> imageList = new ArrayList<>();
                imageList.add(new XhsImageResourceBean(new File(shareData.getFilePath())));
                note.setImageInfo(new XhsImageInfo(imageList));
            }
            share(context, note, onShareListener);
        }
    }

    /**
     * A null note returns silently without notifying the listener.
     */
    private void share(Context context, XhsNote note, final ShareListener onShareListener) {
        if (note == null) {
            return;
        }
        // The SDK holds a single global callback. Each handler clears it before notifying, leaving
        // no callback installed until the next share sets one.
        XhsShareSdk.setShareCallback(new XhsShareCallback() {
            @Override
            public void onError(@NonNull String shareId, int errorCode, @NonNull String errorMsg, @Nullable Throwable throwable) {
                XhsShareSdk.setShareCallback(null);
                if (onShareListener != null) {
                    onShareListener.onShareStatus(getChannelType(), ShareStatus.SHARE_FAIL);
                }
            }
            @Override
            public void onSuccess(String s) {
                XhsShareSdk.setShareCallback(null);
                if (onShareListener != null) {
                    onShareListener.onShareSuccess(getChannelType());
                }
            }
        });
        XhsShareSdk.shareNote(context, note);
    }

    /**
     * Encoding runs off the main thread, and the note is completed and shared back on the main
     * looper. The path returned by BitmapEncoder.encode is used as is.
     */
    private void shareBitmap(Context context, XhsNote note, Bitmap bitmap, ShareListener onShareListener) {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                String path = BitmapEncoder.encode(bitmap, false);
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        List<XhsImageResourceBean> imageList = new ArrayList<>();
                        imageList.add(new XhsImageResourceBean(new File(path)));
                        note.setImageInfo(new XhsImageInfo(imageList));
                        share(context, note, onShareListener);
                    }
                });
            }
        });
    }

    /**
     * No per-share setup is needed here; SDK registration happens in checkSupport.
     */
    @Override
    public void initShare(Context context, ShareSetting setting) {
    }

    @Override
    public boolean checkSupport(Context context, String shareType) {
        // init runs on the first check and sets isSupport, which decides the result for every
        // share type.
        init(context);
        if (!isSupport) {
            return false;
        }
        return "SHARE_URL".equals(shareType) || "SHARE_PIC".equals(shareType) || "SHARE_SD_FILE".equals(shareType);
    }

    @Override
    public int getChannelType() {
        // Fixed channel id passed to every ShareListener callback from this channel.
        return 12;
    }

    @Override
    public int getBtnImage() {
        return R.drawable.icon_xhs;
    }

    @Override
    public String getBtnText() {
        return "小红书";
    }

    @Override
    public void onShare(Context context, String shareType, ShareData shareData, ShareListener onShareListener) {
        // The topic lookup needs the app config, so the share starts only after the config loads
        // or fails.
        AppConfigManager.getInstance().loadConfig(true, false, new ResponseCallback<AppConfigModel>() {
            @Override
            public void onFail(int errorCode, String errorMsg) {
                super.onFail(errorCode, errorMsg);
                onShareBeforeGetTopic(context, shareType, shareData, null, onShareListener);
            }

            @Override
            public void onSuccess(AppConfigModel model) {
                if (model != null && model.getSharedSubject() != null) {
                    onShareBeforeGetTopic(context, shareType, shareData, model.getSharedSubject(),
                            onShareListener);
                } else {
                    // A config without a shared subject is routed through onFail, so the share
                    // still goes ahead with a null subject.
                    onFail(-1, "");
                }
            }
        });
    }

}
