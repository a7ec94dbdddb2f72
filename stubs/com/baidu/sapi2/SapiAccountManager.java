// Stand-in for the Baidu passport (sapi2) SDK's SapiAccountManager, which can't be had: it holds
// the signed-in account (kept in SharedPreferences once init has been given a context) and the
// account service that sends SMS codes and signs in with them.
package com.baidu.sapi2;

import android.content.Context;
import android.content.SharedPreferences;

public class SapiAccountManager {
    private static final String PREF_NAME = "sapi_account";
    private static final SapiAccountManager INSTANCE = new SapiAccountManager();

    /** Told of every sign-in (with the account) and sign-out (with null), on the main thread. */
    public interface LoginStatusChangeCallback {
        void onLoginStatusChange(SapiAccount account);
    }

    private final SapiAccountService accountService = new SapiAccountService(this);
    private SharedPreferences prefs;
    private SapiAccount session;
    private LoginStatusChangeCallback loginStatusChangeCallback;

    public static SapiAccountManager getInstance() {
        return INSTANCE;
    }

    /**
     * Gives the manager a context for keeping the session; the session saved earlier is read
     * back. Later calls change nothing.
     */
    public synchronized void init(Context context) {
        if (prefs != null || context == null) {
            return;
        }
        prefs = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        if (session == null && prefs.contains("uid")) {
            SapiAccount account = new SapiAccount();
            account.uid = prefs.getString("uid", null);
            account.displayname = prefs.getString("displayname", null);
            account.phone = prefs.getString("phone", null);
            account.bduss = prefs.getString("bduss", null);
            session = account;
        }
    }

    public SapiAccountService getAccountService() {
        return accountService;
    }

    public synchronized boolean isLogin() {
        return session != null;
    }

    public synchronized SapiAccount getSession() {
        return session;
    }

    public void setLoginStatusChangeCallback(LoginStatusChangeCallback callback) {
        loginStatusChangeCallback = callback;
    }

    public void logout() {
        synchronized (this) {
            session = null;
            if (prefs != null) {
                prefs.edit().clear().apply();
            }
        }
        if (loginStatusChangeCallback != null) {
            loginStatusChangeCallback.onLoginStatusChange(null);
        }
    }

    void notifyLogin(SapiAccount account) {
        if (loginStatusChangeCallback != null) {
            loginStatusChangeCallback.onLoginStatusChange(account);
        }
    }

    synchronized void setSession(SapiAccount account) {
        session = account;
        if (prefs != null) {
            prefs.edit()
                    .putString("uid", account.uid)
                    .putString("displayname", account.displayname)
                    .putString("phone", account.phone)
                    .putString("bduss", account.bduss)
                    .apply();
        }
    }
}
