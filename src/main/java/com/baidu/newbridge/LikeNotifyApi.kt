/*
 * Maps NotificationHomeParam to its server path and to NotificationHomeModel in the companion's
 * init. Each call then builds an unsent request handle from a fresh param and a default config.
 */
package com.baidu.newbridge

import android.content.Context
import com.baidu.crm.okhttp.ProtocolRegistry
import com.baidu.newbridge.modules.notification.model.NotificationHomeModel
import com.baidu.newbridge.modules.notification.request.NotificationHomeParam
import com.baidu.newbridge.utils.net.BaseNetRequest

/**
 * The notification summary of the message tab: latest interactive and system notification with
 * their unread counts.
 */
class LikeNotifyApi(context: Context) : BaseNetRequest(context) {

    companion object {
        /**
         * Creating the first instance initializes the class and this block, so the mapping is in
         * place before any request is built.
         */
        init {
            ProtocolRegistry.addProtocol(
                "消息",
                NotificationHomeParam::class.java,
                BaseNetRequest.createUrlModel("/capi/v1/client/noticehome"),
                NotificationHomeModel::class.java
            )
        }
    }

    /**
     * Builds the request without sending it, so it can be sent together with other requests.
     */
    fun getNotificationHome(callback: ResponseCallback<NotificationHomeModel?>?): RequestHandle {
        return buildRequest(NotificationHomeParam(), RequestConfig(), callback)
    }
}
