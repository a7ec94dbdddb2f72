// Stand-in for the Baidu TTS SDK's LoggerProxy, which can't be had: the SDK's log switch. Lines go
// to Android's log; the native log file setting is kept but nothing native writes to it.
package com.baidu.tts.chainofresponsibility.logger;

import android.util.Log;

public final class LoggerProxy {
    private static boolean printable;
    private static String nativeLogFile;

    private LoggerProxy() {
    }

    public static void printable(boolean enable) {
        printable = enable;
    }

    public static void saveNativeLogFile(String setting) {
        nativeLogFile = setting;
    }

    public static String getNativeLogFile() {
        return nativeLogFile;
    }

    public static void d(String tag, String message) {
        if (printable) {
            Log.d(tag, message);
        }
    }
}
