/*
 * Holds everything one request collects on its way through the interceptor chain: its task, its
 * settings, the answer and the error. The request step fills in the answer fields. Two setters
 * also post the chain's resumeAfterRequest to the main thread: setResult for a cache hit and
 * setSkipRetry for a final failure. They take the chain from the RequestContext first and from the
 * task second. Between attempts, clearOutcome empties only the answer, while reset also reopens
 * the task and zeroes the retry count, the cache flag and skipRetry. A request that joined
 * another's task through setTask has that request's answer copied in by shareOutcomeWith, which
 * then resumes its own chain.
 */
package com.baidu.newbridge;

import android.os.Handler;
import android.os.Looper;

import com.baidu.crm.okhttp.OkHttpManager;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.OkHttpClient;

/**
 * The state of one request as it goes through its interceptor chain: the task and its settings,
 * the raw answer (result, or responseBody of a stream event), the parsed payload and the error.
 *
 * The request step (OkHttpRequest) goes on to the next steps itself when an answer arrives. Two
 * outcomes it records without going on are picked up here: a failure that is final (skipRetry is
 * set once the error is recorded) and a result taken from the request cache without a call. In both
 * cases the chain goes on after the request step, on the main thread, once the step is done.
 */
public class OKHttpConfig {

    /**
     * Posting to the main looper, rather than calling the chain directly, makes the chain go on
     * only after the current step returns, even when a setter runs on the main thread itself.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * Not final: setTask can swap in another request's task so that this request shares its
     * outcome.
     */
    private AiTask task;
    /**
     * Never null, because the constructor substitutes a fresh RequestConfig for a null one.
     */
    private final RequestConfig requestConfig;
    /**
     * When it holds a chain, that chain wins over the task's chain in chain().
     */
    private RequestContext requestContext;

    private Object payload;
    private String result;
    private String responseBody;
    private String responseType;
    private boolean success;
    private boolean finished;
    private String errorMessage;
    private int errorCode;
    private int statusCode;
    private String requestJson;
    private String tag;
    private String cacheKey;
    private boolean skipRetry;
    private boolean cached;
    private boolean inList;
    /**
     * Survives clearOutcome, so the attempt count keeps growing across retries; only reset sets it
     * back to 0.
     */
    private int retries;
    /**
     * The list itself is final and is emptied in place by clearOutcome; shareOutcomeWith never
     * copies it, so a follower keeps its own events.
     */
    private final List<Object> events = new ArrayList<>();

    public OKHttpConfig(AiTask task, RequestConfig requestConfig) {
        this.task = task;
        this.requestConfig = requestConfig != null ? requestConfig : new RequestConfig();
    }

    public AiTask getTask() {
        return task;
    }

    /**
     * Taking another request's task joins that request: this one is answered with its outcome.
     */
    public void setTask(AiTask task) {
        // The constructor assigns the first task directly, so only a later switch from one
        // non-null task to a different one registers this request as a follower; setting the same
        // task adds nothing, and setting null does not undo an earlier registration.
        AiTask old = this.task;
        this.task = task;
        if (old != null && task != null && old != task) {
            task.addFollower(this);
        }
    }

    public RequestConfig getRequestConfig() {
        return requestConfig;
    }

    public RequestContext getRequestContext() {
        return requestContext;
    }

    public void setRequestContext(RequestContext requestContext) {
        this.requestContext = requestContext;
    }

    /**
     * The task's own client, else the one built by OkHttpManager.init, else the default client.
     */
    public OkHttpClient getOkHttpClient() {
        OkHttpClient client = task != null ? task.getClient() : null;
        if (client == null) {
            client = OkHttpManager.Companion.getInstance().getClient();
        }
        if (client == null) {
            client = OkHttpManager.Companion.getInstance().getDefaultClient();
        }
        return client;
    }

    public Object getPayload() {
        return payload;
    }

    public void setPayload(Object payload) {
        this.payload = payload;
    }

    public String getResult() {
        return result;
    }

    /**
     * A result set while the task's call was never sent came from the request cache.
     */
    public void setResult(String result) {
        this.result = result;
        // Enqueueing marks an OkHttp Call as executed. An answer arriving from the network
        // therefore finds isExecuted true and does not resume here, because the request step goes
        // on by itself. A cache hit set before sending finds it false and resumes. A null result,
        // or a task without a call, never resumes.
        Call call = task != null ? task.getCall() : null;
        if (result != null && call != null && !call.isExecuted()) {
            resumeAfterRequest();
        }
    }

    public String getResponseBody() {
        return responseBody;
    }

    public void setResponseBody(String responseBody) {
        this.responseBody = responseBody;
    }

    public String getResponseType() {
        return responseType;
    }

    public void setResponseType(String responseType) {
        this.responseType = responseType;
    }

    /**
     * For a stream: it has closed normally.
     */
    public boolean getSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    /**
     * For a stream: responseBody holds one complete event.
     */
    public boolean getFinished() {
        return finished;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    /**
     * 0 while there is no error; else the envelope's status, the HTTP code or a network code.
     */
    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    /**
     * Only the code is checked, so an error recorded with code 0 still counts as no error.
     */
    public boolean hasError() {
        return errorCode != 0;
    }

    public String getRequestJson() {
        return requestJson;
    }

    public void setRequestJson(String requestJson) {
        this.requestJson = requestJson;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getCacheKey() {
        return cacheKey;
    }

    public void setCacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
    }

    public boolean getSkipRetry() {
        return skipRetry;
    }

    /**
     * Set by the request step once a failure is recorded: the failure is final.
     */
    public void setSkipRetry(boolean skipRetry) {
        this.skipRetry = skipRetry;
        // Only true resumes the chain; setting false, or reset() writing the field directly,
        // leaves the chain where it is.
        if (skipRetry) {
            resumeAfterRequest();
        }
    }

    /**
     * Holds an answer that a later equal request may take from the request cache.
     */
    public boolean isCached() {
        return cached;
    }

    public void setCached(boolean cached) {
        this.cached = cached;
    }

    public boolean isInList() {
        return inList;
    }

    public void setInList(boolean inList) {
        this.inList = inList;
    }

    int getRetries() {
        return retries;
    }

    void setRetries(int retries) {
        this.retries = retries;
    }

    /**
     * The events of a stream received so far.
     */
    List<Object> getEvents() {
        return events;
    }

    /**
     * Clears the answer before the request is sent (again).
     */
    void clearOutcome() {
        // Keeps task, tag, cacheKey, requestJson, inList, cached, skipRetry and retries, which
        // belong to the request rather than to one attempt.
        payload = null;
        result = null;
        responseBody = null;
        responseType = null;
        success = false;
        finished = false;
        errorMessage = null;
        errorCode = 0;
        statusCode = 0;
        events.clear();
    }

    /**
     * Clears everything of an earlier run, for a request started again.
     */
    void reset() {
        clearOutcome();
        // A null task is skipped; the flags below are written directly, so no resume is posted.
        if (task != null) {
            task.reopen();
        }
        skipRetry = false;
        cached = false;
        retries = 0;
    }

    /**
     * Gives another request that waited on this one's call the same answer, and lets its chain go
     * on after its request step.
     */
    void shareOutcomeWith(OKHttpConfig other) {
        // Copies the answer fields only: events, skipRetry, cached and retries stay the other
        // request's own. The other chain resumes even when the copied answer is an error.
        other.payload = payload;
        other.result = result;
        other.responseBody = responseBody;
        other.responseType = responseType;
        other.success = success;
        other.finished = finished;
        other.errorMessage = errorMessage;
        other.errorCode = errorCode;
        other.statusCode = statusCode;
        other.resumeAfterRequest();
    }

    private InterceptorChain chain() {
        // A RequestContext without a chain falls back to the task's chain; with neither,
        // resumeAfterRequest posts nothing and the chain stays stopped.
        if (requestContext != null && requestContext.getChain() != null) {
            return requestContext.getChain();
        }
        return task != null ? task.getInterceptorChain() : null;
    }

    private void resumeAfterRequest() {
        final InterceptorChain chain = chain();
        if (chain != null) {
            MAIN.post(chain::resumeAfterRequest);
        }
    }
}
