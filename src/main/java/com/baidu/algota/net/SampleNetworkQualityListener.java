/*
 * Turbonet network-quality callback that only logs what it receives: the integer observation
 * formatted into a message and the statistics string unchanged, both at debug level, with the
 * Executor handed to the base class.
 */
package com.baidu.algota.net;

import android.util.Log;

import com.baidu.turbonet.net.NetworkQualityListener;

import java.util.concurrent.Executor;

public class SampleNetworkQualityListener extends NetworkQualityListener {

    public SampleNetworkQualityListener(Executor executor) {
        super(executor);
    }

    private static final String TAG = "QualityListener";

    @Override
    public void onNetworkQualityObservation(int qos) {
        Log.d(TAG, "turbonet" + String.format("===== onNetworkQualityObservation(%d)", qos));
    }

    @Override
    public void onNetworkQualityStats(String qos) {
        Log.d(TAG, "turbonet:" + qos);
    }
}
