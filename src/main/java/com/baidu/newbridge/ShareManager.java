/*
 * Shares to WeChat by starting its share activities with explicit ACTION_SEND intents. Every path
 * ends in send, which chooses the chat or timeline activity, starts it, and reports success or
 * failure with the channel type derived from the scene. Link and mini program shares travel as
 * plain text to the chat activity; pictures and asset files are first written to a file and shared
 * as a content URI. Until init runs, the context falls back to AppContext.
 */
package com.baidu.newbridge;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

/**
 * Shares to WeChat (a chat or the timeline) through Android's share intents to the WeChat app.
 * Files go out through the app's FileProvider ("<package>.fileprovider"). A share that WeChat
 * takes is reported as success with channel type -100 (chat) or -101 (timeline).
 */
public class ShareManager {
    public static final String WECHAT_PACKAGE = "com.tencent.mm";
    /**
     * Explicit activity names, so an intent opens WeChat's share screen directly instead of a
     * chooser.
     */
    private static final String WECHAT_FRIEND_UI = "com.tencent.mm.ui.tools.ShareImgUI";
    private static final String WECHAT_TIMELINE_UI = "com.tencent.mm.ui.tools.ShareToTimeLineUI";

    private static final ShareManager INSTANCE = new ShareManager();

    private Context appContext;
    private String appId;

    public static ShareManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context, Map<String, String> config) {
        // The application context is kept, so holding it in this singleton doesn't keep an
        // activity alive.
        appContext = context.getApplicationContext();
        if (config != null) {
            appId = config.get(ShareSetting.KEY_WECHAT_APP_ID);
        }
    }

    public String getAppId() {
        return appId;
    }

    private Context context() {
        return appContext != null ? appContext : AppContext.get();
    }

    public boolean isWechatInstalled() {
        try {
            context().getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Whether the installed WeChat takes shares to the timeline.
     */
    public boolean isWechatVersionSupported() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setComponent(new ComponentName(WECHAT_PACKAGE, WECHAT_TIMELINE_UI));
        intent.setType("image/*");
        // Tests whether the timeline activity resolves for an image send intent; an empty query
        // result means it doesn't.
        return !context().getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }

    /**
     * A link as text; the thumbnail is not sent, as share intents carry no link preview.
     */
    public void shareLink(Context context, String title, String url, String description, Bitmap thumb,
                          int scene, ShareListener listener) {
        StringBuilder text = new StringBuilder();
        if (!TextUtils.isEmpty(title)) {
            // Example: title "T", description "D" and url "u" give the text "T\nD\nu"; empty parts
            // and their newlines are left out.
            text.append(title).append('\n');
        }
        if (!TextUtils.isEmpty(description)) {
            text.append(description).append('\n');
        }
        text.append(url == null ? "" : url);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, text.toString());
        // The timeline screen takes pictures only, so a link goes to the chat share screen
        send(context, intent, ShareFlags.SHARE_SCENE_FRIEND, scene, listener);
    }

    public void sharePicture(Context context, Bitmap bitmap, int scene, ShareListener listener) {
        // A null path means the picture couldn't be written and counts as a failure.
        String path = BitmapEncoder.saveToFile(bitmap, false);
        if (path == null) {
            fail(scene, listener);
            return;
        }
        shareSdFile(context, new File(path), scene, listener);
    }

    /**
     * Mini programs need WeChat's own SDK; the share falls back to the program's web page link, as
     * WeChat itself does where mini programs can't open.
     */
    public void shareMiniProgram(Context context, String webpageUrl, String description, String userName,
                                 String title, String path, String filePath, String appId, Bitmap thumb,
                                 ShareListener listener) {
        // Always a chat share, so it is reported with channel type -100.
        shareLink(context, title, webpageUrl, description, thumb, ShareFlags.SHARE_SCENE_FRIEND, listener);
    }

    /**
     * A file of the app's assets: copied to the cache first, then shared as a file.
     */
    public void shareAssetsFile(Context context, String url, String description, String filePath, Bitmap thumb,
                                int scene, ShareListener listener) {
        // Lands in cache/share under the asset's file name, so a later copy of a same-named asset
        // overwrites it.
        File out = new File(new File(context.getCacheDir(), "share"), new File(filePath).getName());
        try (InputStream in = context.getAssets().open(filePath)) {
            copy(in, out);
        } catch (IOException e) {
            fail(scene, listener);
            return;
        }
        shareSdFile(context, out, scene, listener);
    }

    public void shareSdFile(Context context, File file, int scene, ShareListener listener) {
        if (!file.exists()) {
            fail(scene, listener);
            return;
        }
        Uri uri;
        try {
            // FileProvider throws IllegalArgumentException for a file outside the provider's
            // configured paths; that ends as a failure.
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        } catch (IllegalArgumentException e) {
            fail(scene, listener);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(mimeType(file));
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // Lets WeChat read the content URI, which it could not open otherwise.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        send(context, intent, scene, scene, listener);
    }

    private void send(Context context, Intent intent, int targetScene, int scene, ShareListener listener) {
        // targetScene picks the activity, scene only the reported channel type; they differ for
        // link shares.
        intent.setComponent(new ComponentName(WECHAT_PACKAGE,
                targetScene == ShareFlags.SHARE_SCENE_TIMELINE ? WECHAT_TIMELINE_UI : WECHAT_FRIEND_UI));
        if (!(context instanceof Activity)) {
            // Starting an activity from a non-activity context requires a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException | SecurityException e) {
            fail(scene, listener);
            return;
        }
        if (listener != null) {
            // Success means WeChat's screen opened; whether the user finished the share isn't
            // known here.
            listener.onShareSuccess(channelType(scene));
        }
    }

    private void fail(int scene, ShareListener listener) {
        if (listener != null) {
            listener.onShareFail(channelType(scene), ShareStatus.SHARE_FAIL);
        }
    }

    private static int channelType(int scene) {
        // Any scene other than the timeline maps to -100, the chat type.
        return scene == ShareFlags.SHARE_SCENE_TIMELINE ? -101 : -100;
    }

    private static String mimeType(File file) {
        String name = file.getName();
        // Example: "pic.PNG" gives "png" and so "image/png"; a name without a dot gives an empty
        // extension.
        String ext = name.contains(".") ? name.substring(name.lastIndexOf('.') + 1).toLowerCase() : "";
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        return type != null ? type : "*/*";
    }

    private static void copy(InputStream in, File out) throws IOException {
        File dir = out.getParentFile();
        // Creates the share folder on first use; failure to create it becomes an IOException and
        // so a failed share.
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        try (OutputStream os = new FileOutputStream(out)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                os.write(buffer, 0, n);
            }
        }
    }
}
