/*
 * Narrows ProgressListener for ordinary callers. The streamed overload of onProgress goes to
 * onEvent, and the two-argument onFail goes to a message-only one that drops the code.
 */
package com.baidu.newbridge;

import java.util.List;

/**
 * The answer to a request: onSuccess with the parsed model (null for Void protocols), or onFail
 * with the envelope's status or a network code (4000 no network, 4001 timeout, -1 service error,
 * or the HTTP code) and the message. Streamed (SSE) requests get each event through onEvent
 * before onSuccess.
 */
public abstract class ResponseCallback<T> extends ProgressListener<T> {

    @Override
    public void onSuccess(T data) {
    }

    /**
     * By default passes the message on to {@link #onFail(String)}.
     */
    @Override
    public void onFail(int code, String msg) {
        onFail(msg);
    }

    public void onFail(String msg) {
    }

    /**
     * One event of a stream: the parsed event, its event type and every event received so far.
     */
    public void onEvent(T model, String eventId, List<T> eventList) {
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onProgress(Object progress, String key, List<T> data) {
        // The cast to T is not checked here; a payload of another type fails only where onEvent's
        // code uses it as T.
        onEvent((T) progress, key, data);
    }
}
