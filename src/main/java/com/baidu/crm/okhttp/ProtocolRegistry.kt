/*
 * Keeps a thread-safe table from parameter class to group, URL and response class: addProtocol
 * writes it, and resolve reads it to complete a ProtocolModel before sending. Lookup uses the
 * parameter's exact runtime class, so a subclass of a registered class finds no entry.
 */
package com.baidu.crm.okhttp

import java.util.concurrent.ConcurrentHashMap

/**
 * Maps a parameter class to its URL and response model. A request is sent by its parameter object,
 * whose class picks the protocol; registering a class again replaces the earlier entry.
 */
object ProtocolRegistry {

    class Protocol(val group: String?, val urlModel: UrlModel, val responseClass: Class<*>?)

    private val protocols = ConcurrentHashMap<Class<*>, Protocol>()

    @JvmStatic
    fun addProtocol(group: String?, paramClass: Class<*>, urlModel: UrlModel, responseClass: Class<*>?) {
        protocols[paramClass] = Protocol(group, urlModel, responseClass)
    }

    @JvmStatic
    fun getProtocol(paramClass: Class<*>): Protocol? = protocols[paramClass]

    /**
     * Fills the model's URL, response class and group from the registry. False when the parameter
     * class is not registered; a URL already on the model is kept.
     */
    @JvmStatic
    fun resolve(model: ProtocolModel): Boolean {
        // With no parameter object or no entry, the result only tells whether the model already
        // carries a URL, so a model with a preset URL still counts as resolved.
        val param = model.param ?: return model.urlModel != null
        val protocol = protocols[param.javaClass] ?: return model.urlModel != null
        if (model.urlModel == null) {
            model.urlModel = protocol.urlModel
        }
        if (model.responseClass == null) {
            model.responseClass = protocol.responseClass
        }
        if (model.group == null) {
            model.group = protocol.group
        }
        return true
    }
}
