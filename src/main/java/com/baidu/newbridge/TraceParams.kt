/*
 * Turns a map's values into strings, so the params stay Serializable when passed in an intent.
 */
package com.baidu.newbridge

import java.io.Serializable

/**
 * Statistics params handed to another screen in an intent.
 */
class TraceParams(map: Map<String, Any?>?) : Serializable {
    private val params = HashMap<String, String>()

    init {
        map?.forEach { (key, value) ->
            if (value != null) {
                params[key] = value.toString()
            }
        }
    }

    fun toMap(): HashMap<String, Any> {
        return HashMap<String, Any>(params)
    }
}
