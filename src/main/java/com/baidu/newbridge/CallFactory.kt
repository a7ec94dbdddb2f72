/*
 * Declares how an OkHttp Call is created from a request, an integer priority, optional
 * RequestParams and a callback.
 */
package com.baidu.newbridge

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request

interface CallFactory {
    fun createCall(
        request: Request,
        priority: Int,
        reqParams: RequestParams?,
        callback: Callback
    ): Call
}
