/*
 * Sends the update check through BaseNetRequest. The companion registers the check's path together
 * with its request and answer types, and checkUpdate builds the parameters and a per-call
 * RequestConfig.
 */
package com.baidu.newbridge

import android.content.Context
import com.baidu.crm.okhttp.ProtocolRegistry
import com.baidu.newbridge.utils.net.BaseNetRequest

class UpdateRequest(context: Context?) : BaseNetRequest(context) {

    companion object {
        /**
         * Runs when the class is first loaded, so the protocol is registered before any
         * checkUpdate call can send it.
         */
        init {
            ProtocolRegistry.addProtocol(
                "设置",
                UpdateParam::class.java,
                BaseNetRequest.createUrlModel("/capi/v1/client/checkupdate"),
                UpdateModel::class.java
            )
        }
    }

    fun checkUpdate(version: String?, source: String?, showErrors: Boolean, callback: ResponseCallback<UpdateModel?>?): RequestHandle {
        val param = UpdateParam()
        param.version = version
        param.source = source
        val config = RequestConfig()
        // Decides whether the request layer shows failures itself; UpdateManager passes its manual
        // flag here.
        config.isShowErrors = showErrors
        return executeRequest(param, config, callback)
    }
}
