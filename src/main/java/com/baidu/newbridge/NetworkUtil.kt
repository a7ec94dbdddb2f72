/*
 * Answers connectivity questions from ConnectivityManager's active network info. The no-argument
 * forms use AppContext, and isNetworkAvailable is only another name for isConnected.
 */
package com.baidu.newbridge

import android.content.Context
import android.net.ConnectivityManager
import android.telephony.TelephonyManager

/**
 * 网络连接状态
 */
object NetworkUtil {
    @JvmStatic
    fun isConnected(): Boolean {
        return isConnected(AppContext.get())
    }

    @JvmStatic
    fun isConnected(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        // No manager or no active network gives null, and so false.
        val info = manager?.activeNetworkInfo
        return info != null && info.isConnected
    }

    @JvmStatic
    fun isNetworkAvailable(): Boolean {
        return isConnected()
    }

    /**
     * 网络类型："wifi"、"2g"/"3g"/"4g"/"5g"、其它移动网络为 "mobile"，无网络为 "none"
     */
    @JvmStatic
    fun getNetworkType(context: Context): String {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        val info = manager?.activeNetworkInfo
        // A network that exists but is not yet connected also counts as none.
        if (info == null || !info.isConnected) {
            return "none"
        }
        if (info.type == ConnectivityManager.TYPE_WIFI) {
            return "wifi"
        }
        // Any connected network that is neither Wi-Fi nor mobile, for example Ethernet, is also
        // reported as mobile.
        if (info.type != ConnectivityManager.TYPE_MOBILE) {
            return "mobile"
        }
        // Mobile subtypes map by generation: EDGE gives 2g, HSPAP 3g, LTE 4g and NR 5g; unlisted
        // or unknown subtypes give mobile.
        return when (info.subtype) {
            TelephonyManager.NETWORK_TYPE_GPRS, TelephonyManager.NETWORK_TYPE_EDGE,
            TelephonyManager.NETWORK_TYPE_CDMA, TelephonyManager.NETWORK_TYPE_1xRTT,
            TelephonyManager.NETWORK_TYPE_IDEN -> "2g"
            TelephonyManager.NETWORK_TYPE_UMTS, TelephonyManager.NETWORK_TYPE_EVDO_0,
            TelephonyManager.NETWORK_TYPE_EVDO_A, TelephonyManager.NETWORK_TYPE_HSDPA,
            TelephonyManager.NETWORK_TYPE_HSUPA, TelephonyManager.NETWORK_TYPE_HSPA,
            TelephonyManager.NETWORK_TYPE_EVDO_B, TelephonyManager.NETWORK_TYPE_EHRPD,
            TelephonyManager.NETWORK_TYPE_HSPAP -> "3g"
            TelephonyManager.NETWORK_TYPE_LTE -> "4g"
            TelephonyManager.NETWORK_TYPE_NR -> "5g"
            else -> "mobile"
        }
    }
}
