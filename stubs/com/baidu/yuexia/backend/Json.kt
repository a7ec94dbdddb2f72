// Stand-in for the app's HTTP backend (which can't be had): JSON of the local server.
package com.baidu.yuexia.backend

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.ToNumberPolicy

object Json {
    /** Numbers read into maps and lists stay integers when they have no fraction. */
    val gson: Gson = GsonBuilder()
        .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
        .create()

    private val envelopeGson: Gson = GsonBuilder().serializeNulls().create()

    fun tree(value: Any?): JsonElement = if (value == null) JsonNull.INSTANCE else gson.toJsonTree(value)

    /**
     * The app's response envelope: {"status":0,"msg":"","data":...}.
     */
    fun envelope(status: Int, msg: String, data: Any?): String {
        val obj = JsonObject()
        obj.addProperty("status", status)
        obj.addProperty("msg", msg)
        obj.add("data", tree(data))
        return envelopeGson.toJson(obj)
    }
}
