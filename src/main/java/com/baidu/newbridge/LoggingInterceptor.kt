/*
 * Writes a request line before proceeding down the chain and a response line afterwards, both
 * through LogUtil under the OkHttp tag.
 */
package com.baidu.newbridge

import com.baidu.crm.utils.log.LogUtil
import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException

/**
 * Logs each call's method and URL, then its code and time, or its failure.
 */
class LoggingInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val start = System.nanoTime()
        LogUtil.d(TAG, "--> " + request.method + " " + request.url)
        val response = try {
            chain.proceed(request)
        } catch (e: IOException) {
            LogUtil.d(TAG, "<-- failed " + request.url + ": " + e.message)
            // The failure is logged and rethrown unchanged, so callers still see the IOException.
            throw e
        }
        // Integer division truncates: 2,700,000 ns logs as 2ms.
        val ms = (System.nanoTime() - start) / 1_000_000
        LogUtil.d(TAG, "<-- " + response.code + " " + request.url + " (" + ms + "ms)")
        return response
    }

    companion object {
        private const val TAG = "OkHttp"
    }
}
