/*
 * Joins a host and a path into a request address. The host getter reads the base URL on every
 * access, and toString adds no separator, so the slash must come from the host or the path.
 */
package com.baidu.crm.okhttp

import com.baidu.newbridge.UrlConstants

/**
 * Where a protocol is sent: a host and a path. Without a fixed host the app's base URL in force at
 * send time is used, so a protocol registered early still follows the base URL setting.
 */
class UrlModel(private val fixedHost: String?, val path: String) {

    constructor(path: String) : this(null, path)

    val host: String
        get() = fixedHost ?: UrlConstants.BASE_URL

    override fun toString(): String = host + path
}
