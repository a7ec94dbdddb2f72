/*
 * A link in the interceptor chain. It only decides whether a signed POST gets an encoded body, and
 * it always passes control on with next(), whatever the outcome.
 */
package com.baidu.newbridge

/**
 * POST bodies sent to the app backend are signed: OkHttpRequest then writes the body as its sorted
 * fields plus their md5 sign. Other hosts, and requests with RequestConfig.sign off, are sent as
 * they are.
 */
class SignInterceptor : BaseInterceptor() {

    override fun execute(`object`: Any?) {
        val config = getData() as OKHttpConfig
        val requestConfig = config.requestConfig
        val task = config.task
        if (requestConfig.sign && task.requestType == RequestType.POST) {
            // useLocalUrl requests count as going to BASE_URL. Otherwise the host comes from the
            // task's protocol model, and a missing model gives a null host, which never matches.
            val host = if (requestConfig.useLocalUrl) {
                UrlConstants.BASE_URL
            } else {
                task.protocolModel?.urlModel?.host
            }
            // This is only written for signed POSTs. Other requests keep whatever encodeSigned
            // already held.
            requestConfig.encodeSigned = host == UrlConstants.BASE_URL
        }
        next()
    }
}
