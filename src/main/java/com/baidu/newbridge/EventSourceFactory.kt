/*
 * Opens a server-sent-events connection for a URL and forwards okhttp-sse's four listener
 * callbacks to an SseEventListener. The returned EventSource is the caller's handle for cancelling
 * the stream.
 */
package com.baidu.newbridge

import com.baidu.crm.okhttp.OkHttpManager
import okhttp3.Request
import okhttp3.Response
import okhttp3.sse.EventSource
import okhttp3.sse.EventSourceListener
import okhttp3.sse.EventSources

/**
 * Connects to an SSE address with okhttp-sse over the client with long timeouts.
 */
class EventSourceFactory {

    fun connect(url: String, listener: SseEventListener): EventSource {
        val request = Request.Builder()
            .url(url)
            .header("Accept", "text/event-stream")
            .build()
        // A new factory is built on every connect, and it runs over the manager's long client
        // rather than the default one.
        val factory = EventSources.createFactory(OkHttpManager.getInstance().getLongClient())
        return factory.newEventSource(request, object : EventSourceListener() {
            override fun onOpen(eventSource: EventSource, response: Response) {
                // onOpen and onClosed always pass null for the extra argument that
                // SseEventListener takes.
                listener.onOpen(eventSource, response, null)
            }

            override fun onEvent(eventSource: EventSource, id: String?, type: String?, data: String) {
                listener.onEvent(eventSource, id, type, data)
            }

            override fun onClosed(eventSource: EventSource) {
                listener.onClosed(eventSource, null)
            }

            override fun onFailure(eventSource: EventSource, t: Throwable?, response: Response?) {
                listener.onFailure(eventSource, t, response)
            }
        })
    }
}
