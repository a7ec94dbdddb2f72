/*
 * Holds what one request needs to be sent and lets equal requests share its answer. OKHttpConfig
 * adds joining requests with addFollower and marks the task answered with finish, which returns
 * the waiting followers. Before a resend it calls reopen. The followers list and answeredBy are
 * guarded by the task's own lock; the other fields are plain getters and setters with no locking.
 */
package com.baidu.newbridge;

import com.baidu.crm.okhttp.OkHttpManager;
import com.baidu.crm.okhttp.ProtocolModel;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * The network task of one request: its protocol, how it is sent, the client and the call. A
 * request equal to one in flight may join this task (OKHttpConfig.setTask); it is then answered
 * with this task's outcome.
 */
public class AiTask {

    /**
     * Told of every okhttp Request before it is sent.
     */
    public interface RequestListener {
        void onRequest(Integer priority, Request request);
    }

    private ProtocolModel protocolModel;
    private RequestListener requestListener;
    private Call call;
    private ProgressListener<?> progressListener;
    /**
     * Requests are sent as POST unless set otherwise.
     */
    private RequestType requestType = RequestType.POST;
    private InterceptorChain interceptorChain;
    private OkHttpClient client;
    private String url;
    /**
     * Requests waiting for this task's answer; each is held at most once.
     */
    private final List<OKHttpConfig> followers = new ArrayList<>();
    /**
     * The config whose outcome answered the task, or null while the task still waits.
     */
    private OKHttpConfig answeredBy;

    public ProtocolModel getProtocolModel() {
        return protocolModel;
    }

    public void setProtocolModel(ProtocolModel protocolModel) {
        this.protocolModel = protocolModel;
    }

    public RequestListener getRequestListener() {
        return requestListener;
    }

    public void setRequestListener(RequestListener requestListener) {
        this.requestListener = requestListener;
    }

    public Call getCall() {
        return call;
    }

    public void setCall(Call call) {
        this.call = call;
    }

    /**
     * Told of a transfer's bytes, on the thread that moves them.
     */
    public ProgressListener<?> getProgressListener() {
        return progressListener;
    }

    public void setProgressListener(ProgressListener<?> progressListener) {
        this.progressListener = progressListener;
    }

    public RequestType getRequestType() {
        return requestType;
    }

    public void setRequestType(RequestType requestType) {
        this.requestType = requestType;
    }

    public InterceptorChain getInterceptorChain() {
        return interceptorChain;
    }

    public void setInterceptorChain(InterceptorChain interceptorChain) {
        this.interceptorChain = interceptorChain;
    }

    /**
     * The client this task is sent with; null leaves the choice to OKHttpConfig.
     */
    public OkHttpClient getClient() {
        return client;
    }

    public void setClient(OkHttpClient client) {
        this.client = client;
    }

    /**
     * The client with long timeouts, for streams, uploads and downloads.
     */
    public OkHttpClient getLongClient() {
        return OkHttpManager.Companion.getInstance().getLongClient();
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * A request joining this task. When the task is already answered it gets the answer at once.
     */
    void addFollower(OKHttpConfig config) {
        OKHttpConfig answered;
        // The check and the add share one lock with finish. A follower is therefore either queued
        // before finish drains the list or sees answeredBy set, and is never lost between them.
        synchronized (this) {
            answered = answeredBy;
            if (answered == null) {
                if (!followers.contains(config)) {
                    followers.add(config);
                }
                return;
            }
        }
        // The outcome is shared after the lock is released, and the answering config is skipped so
        // a config never shares with itself.
        if (answered != config) {
            answered.shareOutcomeWith(config);
        }
    }

    /**
     * The task is sent again: it waits for a new answer.
     */
    synchronized void reopen() {
        // Followers that join after this wait for the new answer instead of getting the old
        // outcome.
        answeredBy = null;
    }

    /**
     * Marks the task answered by the config and hands over the requests that joined it.
     */
    synchronized List<OKHttpConfig> finish(OKHttpConfig config) {
        // Only the first answer counts: a second finish before reopen keeps the first config but
        // still drains any new followers.
        if (answeredBy == null) {
            answeredBy = config;
        }
        // A copy is returned and the list is cleared, so each follower is handed over once and the
        // caller can walk them outside the lock.
        List<OKHttpConfig> list = new ArrayList<>(followers);
        followers.clear();
        return list;
    }
}
