// Stand-in for the Baidu passport (sapi2) SDK's Log, which writes to the Android log.
package com.baidu.sapi2.utils;

public class Log {
    public static final String TAG = "sapi2";

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, msg);
    }

    public static void i(String tag, String msg) {
        android.util.Log.i(tag, msg);
    }
}
