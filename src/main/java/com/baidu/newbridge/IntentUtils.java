/*
 * A static helper: it parses an intent URI, narrows it to browsable Activities and starts it.
 */
package com.baidu.newbridge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.net.URISyntaxException;

/**
 * Starts an Intent written as a URI ("intent:..." or "android-app:..."), as a route's INTENT_URL
 * may carry one.
 */
public final class IntentUtils {

    private IntentUtils() {
    }

    /**
     * True when the url was an intent URI and its Activity was started; false for anything else
     * (web and content addresses, file paths, no value). A malformed intent URI or one nothing can
     * handle throws.
     */
    public static boolean startIntent(Object url, Context context) throws URISyntaxException {
        // Non-String values also return false, since url is typed Object.
        if (!(url instanceof String) || TextUtils.isEmpty((String) url)) {
            return false;
        }
        String uri = (String) url;
        int flags;
        // The prefixes are case-sensitive: "INTENT:..." returns false.
        if (uri.startsWith("intent:")) {
            flags = Intent.URI_INTENT_SCHEME;
        } else if (uri.startsWith("android-app:")) {
            flags = Intent.URI_ANDROID_APP_SCHEME;
        } else {
            return false;
        }
        Intent intent = Intent.parseUri(uri, flags);
        // An intent from a URI may only open browsable Activities, never a named component.
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        // The selector must be cleared as well, because Android resolves a selector instead of the
        // main intent, which would leave the BROWSABLE category unused.
        intent.setComponent(null);
        intent.setSelector(null);
        // A non-Activity context needs FLAG_ACTIVITY_NEW_TASK, or startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        return true;
    }
}
