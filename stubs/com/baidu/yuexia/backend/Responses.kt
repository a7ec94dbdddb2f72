// Stand-in for the app's HTTP backend (which can't be had): the answers the local server sends.
package com.baidu.yuexia.backend

import java.io.OutputStream

/**
 * A failure the client reads from the envelope: {"status":status,"msg":msg,"data":null}.
 * status is never 0.
 */
class ApiError(val status: Int, message: String) : RuntimeException(message)

/**
 * An answer sent as it is, with its HTTP code.
 */
class RawResponse(val code: Int, val contentType: String, val body: ByteArray) {
    constructor(code: Int, text: String) : this(code, "text/plain;charset=utf-8", text.toByteArray(Charsets.UTF_8))
}

/**
 * A file download: the bytes with their length.
 */
class FileResponse(val name: String, val contentType: String, val bytes: ByteArray)

/**
 * A server-sent event stream (text/event-stream); [writer] sends the events and the stream
 * closes when it returns.
 */
class SseResponse(val writer: (SseEmitter) -> Unit)

class SseEmitter internal constructor(private val out: OutputStream) {

    /**
     * Sends one event; data is written as JSON unless it is a String already.
     */
    fun event(type: String?, data: Any?, id: String? = null) {
        val text = if (data is String) data else Json.gson.toJson(data)
        val sb = StringBuilder()
        if (id != null) {
            sb.append("id: ").append(id).append('\n')
        }
        if (!type.isNullOrEmpty()) {
            sb.append("event: ").append(type).append('\n')
        }
        for (line in text.split('\n')) {
            sb.append("data: ").append(line).append('\n')
        }
        sb.append('\n')
        write(sb.toString())
    }

    /**
     * A comment line, which clients skip (keeps the connection alive).
     */
    fun comment(text: String) {
        write(": $text\n\n")
    }

    /**
     * Waits between events, the way a reply is produced piece by piece.
     */
    fun pause(ms: Long) {
        Thread.sleep(ms)
    }

    private fun write(text: String) {
        out.write(text.toByteArray(Charsets.UTF_8))
        out.flush()
    }
}
