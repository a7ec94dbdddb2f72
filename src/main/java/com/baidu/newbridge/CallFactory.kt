package com.baidu.newbridge

/**
 * Builds a Call from a request, priority, optional params and callback.
 */
interface CallFactory {
    fun createCall(
        request: Request,
        priority: Int,
        reqParams: RequestParams?,
        callback: Callback
    ): Call
}
