/*
 * An interceptor step that turns a raw answer into a payload or an error code on the shared
 * OKHttpConfig. Reading happens only when it is enabled, when no earlier error was recorded, and
 * when the request is not a download. After that it always hands on to the next step.
 */
package com.baidu.newbridge

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser

/**
 * Reads the answer. A call answers with the envelope {"status":0,"msg":"","data":...}: status 0
 * gives data parsed into the protocol's response model (null for Void), any other status is the
 * error code with msg as the message. Each event of a stream is one response model. A download's
 * answer is its file (DownloadTaskInterceptor). When disabled the answer is passed on unread.
 */
class ConfigInterceptor : BaseInterceptor() {

    /**
     * The step starts disabled, and while disabled it passes every answer through untouched.
     */
    private var enabled = false

    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    override fun execute(`object`: Any?) {
        val config = getData() as OKHttpConfig
        if (enabled && !config.hasError() && config.task.requestType != RequestType.DOWNLOAD) {
            read(config)
        }
        // next is called on every path, so a parse error never stops the chain; it only sets
        // errorCode and errorMessage.
        next()
    }

    private fun read(config: OKHttpConfig) {
        val responseClass = config.task.protocolModel?.responseClass
        if (config.requestConfig.isSse) {
            // In this state the body counts as one event. It is parsed with the response class, or
            // kept as raw text when the class is missing or Void, and it is both set as the
            // payload and added to events.
            if (config.finished && !config.success) {
                val model = parse(config.responseBody, responseClass)
                config.payload = model
                config.events.add(model)
                return
            }
            // The stream ended: a body left is an envelope, else the answer is the last event.
            val envelope = toObject(config.responseBody)
            if (envelope != null && envelope.has("status")) {
                readEnvelope(config, envelope, responseClass)
            } else {
                // Without a status envelope, the payload becomes the last event collected, or null
                // if no event arrived.
                config.payload = config.events.lastOrNull()
            }
            return
        }
        val envelope = toObject(config.result)
        // For a non-stream call, an empty body, a body that is not JSON, or an object without
        // status all become error −1.
        if (envelope == null || !envelope.has("status")) {
            config.errorCode = -1
            config.errorMessage = "服务异常"
            return
        }
        readEnvelope(config, envelope, responseClass)
    }

    private fun readEnvelope(config: OKHttpConfig, envelope: JsonObject, responseClass: Class<*>?) {
        // If status cannot be read as an int, it is treated as −1, which falls through to the
        // error branch.
        val status = try {
            envelope.get("status").asInt
        } catch (e: Exception) {
            -1
        }
        // For example, {"status":1001,"msg":"busy"} gives errorCode 1001 and message "busy"; a
        // missing msg gives the generic fallback.
        if (status != 0) {
            config.payload = null
            config.errorCode = status
            config.errorMessage = text(envelope.get("msg")) ?: "服务异常"
            return
        }
        val data = envelope.get("data")
        // A success with no usable data still counts as success: the payload is null and no error
        // is set.
        if (responseClass == null || responseClass == Void::class.java || data == null || data.isJsonNull) {
            config.payload = null
            return
        }
        try {
            config.payload = JsonConverter.gson.fromJson(data, responseClass)
        } catch (e: Exception) {
            // If data fails to convert to the response class, that turns into error −1, even
            // though the status was 0.
            config.payload = null
            config.errorCode = -1
            config.errorMessage = "数据解析失败"
        }
    }

    private fun parse(json: String?, responseClass: Class<*>?): Any? {
        if (responseClass == null || responseClass == Void::class.java) {
            return json
        }
        return JsonConverter.fromJson(json, responseClass)
    }

    private fun toObject(json: String?): JsonObject? {
        if (json.isNullOrEmpty()) {
            return null
        }
        return try {
            val element = JsonParser.parseString(json)
            if (element.isJsonObject) element.asJsonObject else null
        } catch (e: Exception) {
            null
        }
    }

    private fun text(element: JsonElement?): String? {
        if (element == null || element.isJsonNull) {
            return null
        }
        // A primitive msg such as 5 gives "5"; an object or array msg gives its JSON text.
        return if (element.isJsonPrimitive) element.asString else element.toString()
    }
}
