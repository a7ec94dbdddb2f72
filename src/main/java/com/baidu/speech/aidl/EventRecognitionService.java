/*
 * An Android Service whose onBind returns null, so binding clients get no interface. It keeps
 * start, running and last-activity state plus a one-hour timeout.
 */
package com.baidu.speech.aidl;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class EventRecognitionService extends Service {

    private long lastActiveTime = 0;

    private boolean isRunning = false;

    private boolean isStarted = false;

    // default timeout: 1h
    private int timeoutMillis = 1 * 60 * 60 * 1000;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

}
