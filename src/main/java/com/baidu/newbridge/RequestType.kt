/*
 * ProtocolInterceptor sets it from the param class; POST is its default.
 */
package com.baidu.newbridge

/**
 * How a request is sent: a plain GET, a POST with a body, a multipart upload or a file download.
 */
enum class RequestType {
    GET,
    POST,
    UPLOAD,
    DOWNLOAD
}
