// Stand-in for the Xiaohongshu share SDK's XhsShareSdk, which can't be had. registerApp keeps the
// app id and settings; shareNote hands the note to the Xiaohongshu app with Android's share intent
// (local images through the FileProvider of the settings, image URLs as text) and reports to the
// one share callback as the SDK would: an error when the app is not registered, Xiaohongshu is not
// installed, an image can't be handed over or the intent can't start; else success once
// Xiaohongshu has the note.
package com.xingin.xhssharesdk.core;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.xingin.xhssharesdk.XhsShareSdkTools;
import com.xingin.xhssharesdk.callback.XhsShareCallback;
import com.xingin.xhssharesdk.callback.XhsShareRegisterCallback;
import com.xingin.xhssharesdk.model.config.XhsShareGlobalConfig;
import com.xingin.xhssharesdk.model.sharedata.XhsImageResourceBean;
import com.xingin.xhssharesdk.model.sharedata.XhsNote;

import java.io.File;
import java.util.ArrayList;
import java.util.UUID;

public class XhsShareSdk {
    public static final int ERROR_NOT_REGISTERED = -1;
    public static final int ERROR_NOT_INSTALLED = -2;
    public static final int ERROR_IMAGE = -3;
    public static final int ERROR_START = -4;

    private static String appId;
    private static XhsShareGlobalConfig config;
    private static XhsShareCallback shareCallback;

    public static void registerApp(Context context, String id, XhsShareGlobalConfig globalConfig,
                                   XhsShareRegisterCallback callback) {
        if (TextUtils.isEmpty(id)) {
            if (callback != null) {
                callback.onError(ERROR_NOT_REGISTERED, "app id is empty", null);
            }
            return;
        }
        appId = id;
        config = globalConfig != null ? globalConfig : new XhsShareGlobalConfig();
        if (callback != null) {
            callback.onSuccess();
        }
    }

    public static void setShareCallback(XhsShareCallback callback) {
        shareCallback = callback;
    }

    /**
     * Returns the share's session id, the one the callback is told.
     */
    public static String shareNote(Context context, XhsNote note) {
        String sessionId = UUID.randomUUID().toString();
        if (appId == null) {
            error(sessionId, ERROR_NOT_REGISTERED, "registerApp was not called", null);
            return sessionId;
        }
        if (!XhsShareSdkTools.isXhsInstalled(context)) {
            error(sessionId, ERROR_NOT_INSTALLED, "Xiaohongshu is not installed", null);
            return sessionId;
        }
        StringBuilder text = new StringBuilder();
        if (!TextUtils.isEmpty(note.getTitle())) {
            text.append(note.getTitle()).append('\n');
        }
        if (!TextUtils.isEmpty(note.getContent())) {
            text.append(note.getContent());
        }
        ArrayList<Uri> uris = new ArrayList<>();
        if (note.getImageInfo() != null) {
            String authority = TextUtils.isEmpty(config.getFileProviderAuthority())
                    ? context.getPackageName() + ".fileprovider" : config.getFileProviderAuthority();
            for (XhsImageResourceBean bean : note.getImageInfo().getImageResourceList()) {
                if (bean.getFile() != null) {
                    File file = bean.getFile();
                    try {
                        if (!file.exists()) {
                            throw new IllegalArgumentException("no image at " + file);
                        }
                        uris.add(FileProvider.getUriForFile(context, authority, file));
                    } catch (IllegalArgumentException e) {
                        error(sessionId, ERROR_IMAGE, "image can't be shared", e);
                        return sessionId;
                    }
                } else if (!TextUtils.isEmpty(bean.getUrl())) {
                    text.append('\n').append(bean.getUrl());
                }
            }
        }
        Intent intent = new Intent(uris.size() > 1 ? Intent.ACTION_SEND_MULTIPLE : Intent.ACTION_SEND);
        intent.setPackage(XhsShareSdkTools.XHS_PACKAGE);
        intent.putExtra(Intent.EXTRA_SUBJECT, note.getTitle());
        intent.putExtra(Intent.EXTRA_TEXT, text.toString());
        if (uris.isEmpty()) {
            intent.setType("text/plain");
        } else {
            intent.setType("image/*");
            if (uris.size() == 1) {
                intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
            } else {
                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            }
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException | SecurityException e) {
            error(sessionId, ERROR_START, "Xiaohongshu could not take the note", e);
            return sessionId;
        }
        if (shareCallback != null) {
            // Success is reported as soon as Xiaohongshu's Activity starts, unlike the SDK, which
            // reports the outcome after the user is done in Xiaohongshu.
            shareCallback.onSuccess(sessionId);
        }
        return sessionId;
    }

    private static void error(String sessionId, int code, String msg, Throwable throwable) {
        if (shareCallback != null) {
            shareCallback.onError(sessionId, code, msg, throwable);
        }
    }
}
