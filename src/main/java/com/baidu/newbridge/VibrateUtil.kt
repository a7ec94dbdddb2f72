/*
 * Plays a single vibration and returns at once. It is skipped without error when there is no
 * application context, no vibrator service or no vibrator hardware.
 */
package com.baidu.newbridge

import android.content.Context
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import com.baidu.newbridge.application.NewBridgeApplication

/**
 * Short haptic feedback.
 */
object VibrateUtil {

    @JvmStatic
    fun vibrate(millis: Long) {
        val context = NewBridgeApplication.context ?: return
        val vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator ?: return
        if (!vibrator.hasVibrator()) {
            return
        }
        // From Android 8.0 on, a one-shot VibrationEffect at the device's default strength is
        // used; createOneShot throws for a duration of zero or less. Older versions use the plain
        // duration call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(millis, VibrationEffect.DEFAULT_AMPLITUDE))
        } else {
            @Suppress("DEPRECATION")
            vibrator.vibrate(millis)
        }
    }
}
