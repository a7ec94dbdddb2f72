/*
 * Reads string settings from the download SDK's private preference file, opening it by name on
 * each call; the class has only static members and cannot be instantiated.
 */
package com.baidu.down.utils;

import android.content.Context;

/**
 * The download SDK's settings, kept in SharedPreferences ("down_pref"). "pref_config_host_type"
 * tells whether hosts are resolved through the DNS proxy.
 */
public final class PreferenceHelper {
    public static final String PREF_NAME = "down_pref";

    public static final String HOST_TYPE_DEFAULT = "default";
    public static final String HOST_TYPE_DNS_PROXY = "dns_proxy";

    private PreferenceHelper() {
    }

    public static String getString(Context context, String key, String defaultValue) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getString(key, defaultValue);
    }
}
