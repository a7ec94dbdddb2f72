/*
 * Reads the active network once, in the constructor, and keeps the result as an n; later changes
 * are not seen, so a fresh reading needs a new m. Only a mobile connection whose subtype maps to
 * "2g" counts as slow; every other case, including no network, does not.
 */
package com.baidu.down.loopj.android.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * The download SDK's reading of the network at the time it is made: a() tells whether it is slow
 * (a 2G mobile network), d() gives the network read.
 */
public class m {
    private final n network;

    @SuppressWarnings("deprecation")
    public m(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The deprecated NetworkInfo API; a missing service and no active network both end as
        // "none".
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // A network that exists but is not connected also reads as "none".
        if (info == null || !info.isConnected()) {
            network = new n("none", false);
        } else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            network = new n("wifi", false);
        } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            String type = mobileType(info.getSubtype());
            network = new n(type, "2g".equals(type));
        } else {
            network = new n("mobile", false);
        }
    }

    /**
     * Groups radio subtypes by generation, e.g. EDGE gives "2g" and so slow, LTE gives "4g";
     * subtypes not listed fall back to "mobile".
     */
    private static String mobileType(int subtype) {
        switch (subtype) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "2g";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                return "3g";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4g";
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5g";
            default:
                return "mobile";
        }
    }

    /**
     * Whether the network is slow.
     */
    public boolean a() {
        return network.slow;
    }

    public n d() {
        return network;
    }
}
