/*
 * Registers the music list request when the class loads, then sends it with the given key and
 * hands the answer to the caller's callback.
 */
package com.baidu.newbridge

import android.content.Context
import com.baidu.crm.okhttp.ProtocolRegistry
import com.baidu.newbridge.modules.ugc.bgm.model.UgcBGMListRootModel
import com.baidu.newbridge.modules.ugc.bgm.request.param.UgcBGMListParam
import com.baidu.newbridge.utils.net.BaseNetRequest

/**
 * Loads the background music list of the music page.
 */
class UgcBGMPresenter(context: Context?) : BaseNetRequest(context) {

    companion object {
        init {
            ProtocolRegistry.addProtocol(
                "UGC",
                UgcBGMListParam::class.java,
                BaseNetRequest.createUrlModel("/capi/v1/ugc/bgmlist"),
                UgcBGMListRootModel::class.java
            )
        }
    }

    fun loadBgmList(key: String?, callback: ResponseCallback<UgcBGMListRootModel?>): RequestHandle {
        val param = UgcBGMListParam()
        // The key is sent as given, null included; nothing here checks it.
        param.key = key
        return executeRequest(param, callback)
    }
}
