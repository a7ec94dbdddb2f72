/*
 * A callback contract whose four methods must all be implemented. Every call receives the
 * EventSource, so any of them can cancel the stream.
 */
package com.baidu.newbridge

import okhttp3.Response
import okhttp3.sse.EventSource

/**
 * Listener of a server-sent event stream. onOpen gets each line of an answer that is not an event
 * stream (text null when the stream opens), onEvent each event, onClosed the end (with the whole
 * answer when it was one JSON object), onFailure a failed connection or a non-200 answer.
 */
interface SseEventListener {
    fun onOpen(eventSource: EventSource, response: Response, text: String?)

    /**
     * data is never null, while id and type may be.
     */
    fun onEvent(eventSource: EventSource, id: String?, type: String?, data: String)

    fun onClosed(eventSource: EventSource, text: String?)

    /**
     * Both the cause and the response may be null, depending on how the request failed.
     */
    fun onFailure(eventSource: EventSource, t: Throwable?, response: Response?)
}
