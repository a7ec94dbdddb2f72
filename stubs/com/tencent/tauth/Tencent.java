// Stand-in for the Tencent QQ SDK's Tencent entry class, which can't be had. It hands a share to
// the QQ app with Android's share intent and reports through the IUiListener as the SDK would:
// an error when QQ is not installed, the bundle lacks what the share type needs or the intent
// can't start; a cancel when the Activity is already finishing; else complete once QQ has the
// share. Local images go out through the app's FileProvider ("<package>.fileprovider").
package com.tencent.tauth;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;

public class Tencent {
    public static final String QQ_PACKAGE = "com.tencent.mobileqq";

    public static final int ERROR_NOT_INSTALLED = -6;
    public static final int ERROR_PARAM = -5;
    public static final int ERROR_START = -4;

    private static final int REQ_TYPE_LINK = 1;
    private static final int REQ_TYPE_PUBLISH = 3;
    private static final int REQ_TYPE_IMAGE = 5;

    private final String appId;
    private final Context context;

    private Tencent(String appId, Context context) {
        this.appId = appId;
        this.context = context;
    }

    public static Tencent createInstance(String appId, Context context) {
        if (TextUtils.isEmpty(appId) || context == null) {
            return null;
        }
        return new Tencent(appId, context.getApplicationContext());
    }

    public String getAppId() {
        return appId;
    }

    public boolean isQQInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        share(activity, params, listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        share(activity, params, listener);
    }

    public void publishToQzone(Activity activity, Bundle params, IUiListener listener) {
        share(activity, params, listener);
    }

    private void share(Activity activity, Bundle params, IUiListener listener) {
        if (!isQQInstalled(activity)) {
            listener.onError(new UiError(ERROR_NOT_INSTALLED, "QQ is not installed", null));
            return;
        }
        if (activity.isFinishing()) {
            listener.onCancel();
            return;
        }
        Intent intent;
        try {
            intent = buildIntent(activity, params);
        } catch (IllegalArgumentException e) {
            listener.onError(new UiError(ERROR_PARAM, e.getMessage(), null));
            return;
        }
        // The app id is never put in the intent, unlike the real SDK, which sends it to QQ with
        // every share.
        intent.setPackage(QQ_PACKAGE);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException | SecurityException e) {
            listener.onError(new UiError(ERROR_START, "QQ could not take the share", e.getMessage()));
            return;
        }
        JSONObject response = new JSONObject();
        try {
            response.put("ret", 0);
        } catch (JSONException e) {
            // a plain ret:0 can't fail
        }
        // Complete is reported as soon as QQ's Activity starts, unlike the real SDK, which reports
        // the outcome only after QQ returns and the app passes the result to
        // Tencent.onActivityResultData.
        listener.onComplete(response);
    }

    private Intent buildIntent(Context context, Bundle params) {
        int type = params.getInt("req_type", REQ_TYPE_LINK);
        Intent intent = new Intent();
        if (type == REQ_TYPE_LINK) {
            // A link share here ignores any imageUrl, unlike the real SDK, which shows that image
            // as the link's thumbnail.
            String url = params.getString("targetUrl");
            if (TextUtils.isEmpty(url)) {
                throw new IllegalArgumentException("targetUrl is empty");
            }
            StringBuilder text = new StringBuilder();
            append(text, params.getString("title"));
            append(text, params.getString("summary"));
            text.append(url);
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, params.getString("title"));
            intent.putExtra(Intent.EXTRA_TEXT, text.toString());
            return intent;
        }
        ArrayList<String> paths = new ArrayList<>();
        if (type == REQ_TYPE_IMAGE) {
            if (!TextUtils.isEmpty(params.getString("imageLocalUrl"))) {
                paths.add(params.getString("imageLocalUrl"));
            }
        } else if (type == REQ_TYPE_PUBLISH && params.getStringArrayList("imageUrl") != null) {
            paths.addAll(params.getStringArrayList("imageUrl"));
        }
        ArrayList<Uri> uris = new ArrayList<>();
        for (String path : paths) {
            File file = new File(path);
            if (!file.exists()) {
                throw new IllegalArgumentException("no image at " + path);
            }
            uris.add(FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file));
        }
        if (uris.isEmpty()) {
            if (type == REQ_TYPE_IMAGE) {
                throw new IllegalArgumentException("imageLocalUrl is empty");
            }
            // a Qzone post of text only
            StringBuilder text = new StringBuilder();
            append(text, params.getString("summary"));
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, text.toString().trim());
            return intent;
        }
        if (uris.size() == 1) {
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
        } else {
            intent.setAction(Intent.ACTION_SEND_MULTIPLE);
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        }
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_TEXT, params.getString("summary"));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    private static void append(StringBuilder text, String line) {
        if (!TextUtils.isEmpty(line)) {
            text.append(line).append('\n');
        }
    }
}
