/*
 * Posts a count through postAppValue on each tick, from 0 up to 99. It posts 99 either on the
 * 101st tick, after cancelling itself, or when the timer runs out first.
 */
package com.baidu.newbridge.modules.ugc.ai.util

import android.content.Context
import android.os.CountDownTimer

internal class ProgressCountDownTimer(millisInFuture: Long, countDownInterval: Long, private val context: Context) :
    CountDownTimer(millisInFuture, countDownInterval) {
    private var index: Int = 0
    override fun onFinish() {
        GlobalAiImageGenerateUtil.postAppValue(context, 99)
    }

    override fun onTick(millisUntilFinished: Long) {
        if (index < 100) {
            GlobalAiImageGenerateUtil.postAppValue(context, index)
            index += 1
        }else{
            cancel()
            onFinish()
        }
    }
}
