/*
 * Forwards protocol registrations to ProtocolRegistry unchanged, so entries made through either
 * object land in one shared table.
 */
package com.baidu.crm.okhttp

/**
 * Protocol registration under the name some request classes use; the same as [ProtocolRegistry].
 */
object BaseRequest {
    @JvmStatic
    fun addProtocol(group: String?, paramClass: Class<*>, urlModel: UrlModel, responseClass: Class<*>?) {
        ProtocolRegistry.addProtocol(group, paramClass, urlModel, responseClass)
    }
}
