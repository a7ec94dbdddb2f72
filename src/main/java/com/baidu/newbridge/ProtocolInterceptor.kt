/*
 * Settles what the later steps read from the task: the resolved protocol, the request type, the
 * URL choice and the client. It then hands on with next().
 */
package com.baidu.newbridge

import com.baidu.crm.okhttp.ProtocolRegistry
import com.baidu.newbridge.utils.net.DownParams
import com.baidu.newbridge.utils.net.UpLoadParams

/**
 * Finds the request's protocol by its parameter class (URL, response model) and how it is sent:
 * UpLoadParams upload, DownParams download, anything else a POST. Streams, uploads and downloads
 * use the client with long timeouts. A parameter class that no request class registered fails
 * the request.
 */
class ProtocolInterceptor : BaseInterceptor() {

    override fun execute(`object`: Any?) {
        val config = getData() as OKHttpConfig
        val task = config.task
        val model = task.protocolModel
        // Both a missing model and one that resolve rejects stop the chain here through fail().
        // The message then names the param class, or null.
        if (model == null || !ProtocolRegistry.resolve(model)) {
            fail("未注册的请求：" + model?.param?.javaClass?.name)
            return
        }
        val requestConfig = config.requestConfig
        when (model.param) {
            is UpLoadParams -> task.requestType = RequestType.UPLOAD
            is DownParams -> task.requestType = RequestType.DOWNLOAD
            else -> if (task.requestType == null) task.requestType = RequestType.POST
        }
        if (requestConfig.isChangedUnionUrl) {
            requestConfig.useLocalUrl = true
        }
        // A client already on the task is kept, so a caller's own client wins over the long one.
        if (task.client == null && (requestConfig.isSse || task.requestType == RequestType.UPLOAD
                    || task.requestType == RequestType.DOWNLOAD)
        ) {
            task.client = task.getLongClient()
        }
        next()
    }
}
