/*
 * Mutable holder filled per request; ProtocolRegistry.resolve copies registry values only into
 * fields that are still null, so values set beforehand win.
 */
package com.baidu.crm.okhttp

/**
 * One request's protocol: its parameter object, and from the registry the URL, the response
 * model class and the group.
 */
class ProtocolModel(var param: Any?) {
    var urlModel: UrlModel? = null
    var responseClass: Class<*>? = null
    var group: String? = null
    var priority: Int = 0
}
