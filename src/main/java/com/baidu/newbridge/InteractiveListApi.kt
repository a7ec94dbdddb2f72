/*
 * Registers the interactive-notification list endpoint for InteractiveListParam and offers one
 * call that sends the given base value and returns the request handle.
 */
package com.baidu.newbridge

import android.content.Context
import com.baidu.crm.okhttp.BaseRequest
import com.baidu.newbridge.modules.interactive.model.InteractiveListModel
import com.baidu.newbridge.modules.interactive.request.params.InteractiveListParam
import com.baidu.newbridge.utils.net.BaseNetRequest

class InteractiveListApi(context: Context) : BaseNetRequest(context) {

    init {
        // This runs in each instance's init block, so every construction repeats the addProtocol
        // call for the same param class.
        BaseRequest.addProtocol("互动通知", InteractiveListParam::class.java,
            BaseNetRequest.createUrlModel("/capi/v1/client/interactivelist"),
            InteractiveListModel::class.java)
    }

    fun getInteractiveList(base: String?, response: ResponseCallback<InteractiveListModel>): RequestHandle {
        val param = InteractiveListParam()
        // A null base is passed through as is.
        param.base = base
        return executeRequest(param, response)
    }

}
