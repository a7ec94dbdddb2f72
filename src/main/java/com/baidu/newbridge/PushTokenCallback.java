/*
 * Completion handler for a push-token request: on success it reads the token from PushTokenResult,
 * saves it to PushTokenStore with the app context, and then calls PushResultNotifier.onSuccess;
 * every other outcome ends in PushResultNotifier.onFailure with an ApiException.
 */
package com.baidu.newbridge;

import android.content.Context;

import com.hihonor.push.framework.aidl.IMessageEntity;
import com.hihonor.push.framework.aidl.entity.PushTokenResult;
import com.hihonor.push.sdk.common.data.ApiException;

public class PushTokenCallback extends PushCallback<PushTokenResult> {
    public PushTokenCallback(String targetId, IMessageEntity callback) {
        super(targetId,callback);
    }

    @Override
    public void onComplete(ApiException exception, Object result) {
        // A null exception counts as an unknown error, so success must arrive as an exception
        // carrying PushError.SUCCESS's code, not as null.
        if (exception == null) {
            exception = PushError.ERROR_UNKNOWN.toApiException();
        }
        if (exception.getErrorCode() == PushError.SUCCESS.getErrorCode()) {
            if (result instanceof PushTokenResult) {
                PushTokenResult pushTokenResult = (PushTokenResult) result;
                String pushToken = pushTokenResult.getPushToken();
                // Storage failures are swallowed, so the success notification below still fires
                // even when the token was not saved.
                try {
                    Context context = AppHolder.INSTANCE.getContext();
                    PushTokenStore.INSTANCE.save(context,pushToken);
                } catch (Exception ex) {
                    // ignore
                }
                PushResultNotifier.onSuccess(pushTokenResult);
            } else {
                // A success code whose result is not a PushTokenResult, null included, is reported
                // as an internal error.
                exception = PushError.ERROR_INTERNAL_ERROR.toApiException();
                exception.getErrorCode();
                PushResultNotifier.onFailure(exception);
            }
        } else {
            exception.getErrorCode();
            PushResultNotifier.onFailure(exception);
        }
    }
}
