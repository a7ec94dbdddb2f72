/*
 * Receives a text fetch's outcome: the full body, or failure without detail.
 */
package com.baidu.down.loopj.android.request;

public interface FetchCallback {

    void onSuccess(String response);

    void onFailure();
}
