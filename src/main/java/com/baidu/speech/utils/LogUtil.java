/*
 * Static wrappers that send debug, info and error lines to the platform log under the caller's
 * tag.
 */
package com.baidu.speech.utils;

import android.util.Log;

/**
 * The speech SDK's log, over Android's log.
 */
public final class LogUtil {

    private LogUtil() {
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    /**
     * Logs a failure with its stack trace.
     */
    public static void printVoiceLog(String tag, Throwable e) {
        // The message is the throwable's string form.
        Log.e(tag, String.valueOf(e), e);
    }
}
