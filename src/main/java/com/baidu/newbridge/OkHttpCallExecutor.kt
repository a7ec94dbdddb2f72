/*
 * Wraps one OkHttp Call as an EventSource: start enqueues it, and the answer is read on OkHttp's
 * callback thread and reported to the SseEventListener. A 200 answer typed text/event-stream is
 * parsed into events and then ends in onClosed. Any other 200 body is read whole, handed out line
 * by line through onOpen and then through onClosed. Non-200 answers, read errors and network
 * failures go to onFailure, unless the call was cancelled through cancel().
 */
package com.baidu.newbridge

import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.sse.EventSource
import org.json.JSONObject
import java.io.IOException

/**
 * Sends a request with a client and reads its answer as a server-sent event stream
 * (text/event-stream: "event:", "id:", "data:" lines, a blank line ends an event, ":" lines are
 * comments). Any other answer is passed on line by line and then whole. Callbacks come on the
 * client's thread.
 */
class OkHttpCallExecutor(
    private val request: Request,
    private val listener: SseEventListener
) : EventSource {

    /**
     * Volatile because start writes it on the caller's thread, while cancel and read may run on
     * other threads.
     */
    @Volatile
    var call: Call? = null
        private set

    fun start(client: OkHttpClient?) {
        // A null client gets a new default OkHttpClient for this call alone.
        val newCall = (client ?: OkHttpClient()).newCall(request)
        call = newCall
        newCall.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                // A cancelled call also fails with an IOException; this check keeps cancel() from
                // reporting a failure.
                if (!call.isCanceled()) {
                    listener.onFailure(this@OkHttpCallExecutor, e, null)
                }
            }

            override fun onResponse(call: Call, response: Response) {
                // use closes the response, and with it the body stream, once read returns or
                // throws.
                response.use { read(it) }
            }
        })
    }

    private fun read(response: Response) {
        val body = response.body
        // Any code other than 200, including 204 or 206, fails with the response and no exception.
        if (response.code != 200 || body == null) {
            listener.onFailure(this, null, response)
            return
        }
        try {
            val contentType = body.contentType()
            if (contentType != null && contentType.type == "text" && contentType.subtype == "event-stream") {
                readEvents(response)
            } else {
                val text = body.string()
                // For example, "a\r\nb\n" gives onOpen lines "a", "b" and a last empty line, since
                // split keeps the empty tail and trimEnd drops the carriage return.
                for (line in text.split("\n")) {
                    listener.onOpen(this, response, line.trimEnd('\r'))
                }
                // Only a body that parses as a JSON object reaches onClosed; plain text gives
                // null.
                listener.onClosed(this, if (isJsonObject(text)) text else null)
            }
        } catch (e: IOException) {
            if (call?.isCanceled() != true) {
                listener.onFailure(this, e, null)
            }
        }
    }

    @Throws(IOException::class)
    private fun readEvents(response: Response) {
        val source = response.body!!.source()
        // The null line tells the listener the stream opened before any event arrives.
        listener.onOpen(this, response, null)
        // id is never reset on a blank line, so it carries over to later events; type and data
        // reset after each event.
        var id: String? = null
        var type: String? = null
        val data = StringBuilder()
        var hasData = false
        while (true) {
            val line = source.readUtf8Line() ?: break
            if (line.isEmpty()) {
                if (hasData) {
                    // A blank line with no data lines before it sends no event.
                    listener.onEvent(this, id, type, data.toString())
                }
                type = null
                data.setLength(0)
                hasData = false
                continue
            }
            if (line.startsWith(":")) {
                continue
            }
            val colon = line.indexOf(':')
            val field = if (colon < 0) line else line.substring(0, colon)
            // For example, "data: x" gives field "data" and value "x", while a bare "data" gives
            // an empty value; unknown fields are ignored.
            var value = if (colon < 0) "" else line.substring(colon + 1)
            if (value.startsWith(" ")) {
                value = value.substring(1)
            }
            when (field) {
                "data" -> {
                    if (hasData) {
                        // Several data lines join with newlines: "data: a", "data: b" and then a
                        // blank line give "a\nb".
                        data.append('\n')
                    }
                    data.append(value)
                    hasData = true
                }
                "event" -> type = value
                "id" -> id = value
            }
        }
        // A last event without its closing blank line is still sent before onClosed.
        if (hasData) {
            listener.onEvent(this, id, type, data.toString())
        }
        listener.onClosed(this, null)
    }

    private fun isJsonObject(text: String): Boolean {
        return try {
            JSONObject(text)
            true
        } catch (e: Exception) {
            false
        }
    }

    override fun request(): Request = request

    override fun cancel() {
        call?.cancel()
    }
}
