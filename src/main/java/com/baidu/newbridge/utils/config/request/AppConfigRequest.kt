/*
 * Registers the config protocol when the class is first loaded, linking AppConfigParam to the
 * appconfig path and to AppConfigModel; loadConfig then sends an empty AppConfigParam through
 * executeRequest.
 */
package com.baidu.newbridge.utils.config.request

import android.content.Context
import com.baidu.crm.okhttp.ProtocolRegistry
import com.baidu.newbridge.ResponseCallback
import com.baidu.newbridge.utils.config.model.AppConfigModel
import com.baidu.newbridge.utils.net.BaseNetRequest

/**
 * 应用配置请求
 */
class AppConfigRequest(context: Context?) : BaseNetRequest(context) {

    companion object {
        /**
         * Runs once, before any instance exists, so every request finds the mapping in place.
         */
        init {
            ProtocolRegistry.addProtocol(
                "配置",
                AppConfigParam::class.java,
                BaseNetRequest.createUrlModel("/capi/v1/client/appconfig"),
                AppConfigModel::class.java
            )
        }
    }

    fun loadConfig(showLoading: Boolean, responseCallback: ResponseCallback<AppConfigModel?>?) {
        executeRequest(AppConfigParam(), showLoading, responseCallback)
    }
}
