/*
 * Opens the "login" page through ActivityLauncher and chains the next route on its result. The
 * three short entry points make the same call without scriptId and from.
 */
package com.baidu.newbridge;

import android.app.Activity;
import android.content.Context;

/**
 * Opens the login page. After a successful login the next route, when given, is opened; the
 * listener gets the login page's result either way.
 */
public final class ActionRouter {

    private ActionRouter() {
    }

    public static void toLogin(Context context, RouteRequest next, ActivityResultListener listener) {
        startLogin(null, null, context, next, listener);
    }

    public static void startLogin(Context context, RouteRequest next, ActivityResultListener listener) {
        startLogin(null, null, context, next, listener);
    }

    public static void startActivityForResult(Context context, RouteRequest next, ActivityResultListener listener) {
        startLogin(null, null, context, next, listener);
    }

    /**
     * scriptId and from tell the login page where the login was asked for.
     */
    public static void startLogin(String scriptId, String from, Context context, RouteRequest next,
                                  ActivityResultListener listener) {
        RouteRequest login = new RouteRequest("login");
        // Null values are dropped when extras are built, so the short overloads send neither key.
        login.addParams("scriptId", scriptId);
        login.addParams("from", from);
        ActivityLauncher.startForResult(context, login, (resultCode, data) -> {
            // The next page opens only when the login page returns OK and an account is recorded;
            // with no ComponentActivity behind the context no result arrives, so the next page
            // never opens.
            if (resultCode == Activity.RESULT_OK && next != null && AccountManager.getInstance().isLogin()) {
                ActivityLauncher.start(context, next);
            }
            // Runs after the next page has been started, whatever the result code.
            if (listener != null) {
                listener.onResult(resultCode, data);
            }
        });
    }
}
