/*
 * Registers the voice list request once when the class loads, then sends it and forwards the
 * result or the error to the page callback.
 */
package com.baidu.newbridge

import android.content.Context
import com.baidu.crm.okhttp.ProtocolRegistry
import com.baidu.newbridge.modules.ugc.timbre.model.TimbreListModel
import com.baidu.newbridge.modules.ugc.timbre.request.param.TimbreListParam
import com.baidu.newbridge.utils.net.BaseNetRequest

/**
 * Loads the timbre list for the character voice page and hands it to the page.
 */
class TimbrePresenter(private val view: RequestCallback) :
    BaseNetRequest(view as? Context) {

    companion object {
        init {
            // The companion's init runs with the class's static setup, before any instance can
            // send a request.
            ProtocolRegistry.addProtocol(
                "UGC",
                TimbreListParam::class.java,
                BaseNetRequest.createUrlModel("/capi/v1/ugc/voicelist"),
                TimbreListModel::class.java
            )
        }
    }

    fun loadTimbreList(): RequestHandle {
        return executeRequest(TimbreListParam(), object : ResponseCallback<TimbreListModel?>() {
            override fun onSuccess(data: TimbreListModel?) {
                view.onSuccess(data)
            }

            override fun onFail(errNo: Int, errMsg: String?) {
                // The base handling runs first, then the page gets the error code and message.
                super.onFail(errNo, errMsg)
                view.onFailed(errNo, errMsg)
            }
        })
    }
}
