/*
 * Both overloads end in one route request, and a null from is sent as an empty string. A toast
 * appears when ActivityLauncher cannot start the page.
 */
package com.baidu.newbridge

import android.content.Context

/**
 * Opens the QR code scanner page (route "qrCode"); from names the entry for statistics.
 */
object QrCodeNavigator {

    @JvmStatic
    fun open(context: Context?) {
        open(context, "")
    }

    @JvmStatic
    fun open(context: Context?, from: String?) {
        val request = RouteRequest("qrCode")
        request.addParams("from", from ?: "")
        if (!ActivityLauncher.start(context, request)) {
            ToastUtil.show("暂不支持扫一扫")
        }
    }
}
