/*
 * An OkHttp interceptor that rewrites each outgoing request. It strips the private timeout header
 * and narrows the chain's timeouts when that header holds a positive number. It also fills in a
 * default User-Agent and always sets X-Client.
 */
package com.baidu.newbridge

import okhttp3.Interceptor
import okhttp3.Response
import java.util.concurrent.TimeUnit

/**
 * Adds the app's headers to every call, and applies the per-request timeout that OkHttpRequest
 * passes in the "okHttpTimeOut" header (ms) to the call instead of sending it.
 */
class HeaderInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val builder = request.newBuilder()
        var next = chain
        val timeout = request.header(TIMEOUT_HEADER)?.toLongOrNull()
        if (request.header(TIMEOUT_HEADER) != null) {
            // Removed whenever it is present, even when it is not a number, so the marker never
            // reaches the server.
            builder.removeHeader(TIMEOUT_HEADER)
        }
        // Zero, negative or unparseable values keep the client's own timeouts; for example, "5000"
        // sets connect, read and write to 5 s.
        if (timeout != null && timeout > 0) {
            val ms = timeout.toInt()
            next = next.withConnectTimeout(ms, TimeUnit.MILLISECONDS)
                .withReadTimeout(ms, TimeUnit.MILLISECONDS)
                .withWriteTimeout(ms, TimeUnit.MILLISECONDS)
        }
        // A User-Agent the caller already set is kept.
        if (request.header("User-Agent") == null) {
            builder.header("User-Agent", USER_AGENT)
        }
        builder.header("X-Client", "android")
        return next.proceed(builder.build())
    }

    companion object {
        const val TIMEOUT_HEADER = "okHttpTimeOut"
        const val USER_AGENT = "Yuexia/Android"
    }
}
