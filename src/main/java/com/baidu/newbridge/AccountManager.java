/*
 * Stores the signed-in account's uid and names in a private preference file and answers login
 * questions from it; a non-empty uid is what counts as logged in. Every read opens the file
 * through NewBridgeApplication.context, so that context must be set before any call. Each change
 * is announced on the event bus.
 */
package com.baidu.newbridge;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.baidu.newbridge.application.NewBridgeApplication;

/**
 * The logged-in account, kept in SharedPreferences so it outlives the process. The sign-in flow
 * records the account with login(); logout() forgets it. Both post a LoginEvent2.
 */
public class AccountManager {
    private static final String PREF_NAME = "yuexia_account";
    private static final String KEY_UID = "uid";
    private static final String KEY_USER_NAME = "user_name";
    private static final String KEY_DISPLAY_NAME = "display_name";

    private static volatile AccountManager instance;

    private AccountManager() {
    }

    public static AccountManager getInstance() {
        // Double-checked locking; the volatile field makes the fully built instance visible to
        // other threads.
        if (instance == null) {
            synchronized (AccountManager.class) {
                if (instance == null) {
                    instance = new AccountManager();
                }
            }
        }
        return instance;
    }

    public static AccountManager get() {
        return getInstance();
    }

    private SharedPreferences prefs() {
        return NewBridgeApplication.context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public boolean isLogin() {
        return !TextUtils.isEmpty(getUid());
    }

    /**
     * The account id, or "" when logged out.
     */
    public String getUid() {
        return prefs().getString(KEY_UID, "");
    }

    public String getUserName() {
        return prefs().getString(KEY_USER_NAME, "");
    }

    /**
     * The name shown for the user: the display name, else the user name.
     */
    public String getDisplayName() {
        String displayName = prefs().getString(KEY_DISPLAY_NAME, "");
        return TextUtils.isEmpty(displayName) ? getUserName() : displayName;
    }

    /**
     * Records a signed-in account; an empty uid is refused.
     */
    public void login(String uid, String userName, String displayName) {
        if (TextUtils.isEmpty(uid)) {
            return;
        }
        // apply writes to disk in the background but updates the in-memory values at once, so
        // isLogin is already true when this call returns.
        prefs().edit()
                .putString(KEY_UID, uid)
                .putString(KEY_USER_NAME, userName)
                .putString(KEY_DISPLAY_NAME, displayName)
                .apply();
        // Posted on every call, even when the same account was already recorded.
        EventBusHelper.getInstance().post(new LoginEvent2(LoginEvent2.STATUS_LOGIN));
    }

    public void logout() {
        boolean wasLogin = isLogin();
        // Clears the whole file, not just the three account keys.
        prefs().edit().clear().apply();
        // Only a real change from logged in to logged out posts, so a second logout posts nothing.
        if (wasLogin) {
            EventBusHelper.getInstance().post(new LoginEvent2(LoginEvent2.STATUS_LOGOUT));
        }
    }
}
