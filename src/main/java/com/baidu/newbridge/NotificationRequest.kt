/*
 * Registers the system-notice path and model in the companion's init, then sends one page request
 * per call and returns its handle.
 */
package com.baidu.newbridge

import android.content.Context
import com.baidu.crm.okhttp.ProtocolRegistry
import com.baidu.newbridge.modules.notification.model.NotificationListModel
import com.baidu.newbridge.modules.notification.request.NotificationListParam
import com.baidu.newbridge.utils.net.BaseNetRequest

/**
 * System messages, paged by cursor.
 */
class NotificationRequest(context: Context) : BaseNetRequest(context) {

    companion object {
        /**
         * Runs once per process, when the class is first initialized, so the mapping exists before
         * the first request.
         */
        init {
            ProtocolRegistry.addProtocol(
                "消息",
                NotificationListParam::class.java,
                BaseNetRequest.createUrlModel("/capi/v1/client/systemnotice"),
                NotificationListModel::class.java
            )
        }
    }

    /**
     * base is the cursor of the previous page, null for the first.
     */
    fun loadSystemNotifications(base: String?, callback: ResponseCallback<NotificationListModel>?): RequestHandle {
        val param = NotificationListParam()
        // A new param is built for each call; only the cursor is set on it.
        param.base = base
        return executeRequest(param, false, callback)
    }
}
