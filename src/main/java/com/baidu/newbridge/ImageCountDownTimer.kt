/*
 * Progress follows the number of ticks, not the remaining time: with a 100 ms interval and enough
 * time, 99 is reached after about ten seconds.
 */
package com.baidu.newbridge

import android.content.Context
import android.os.CountDownTimer

/**
 * Progress of the AI help-write: one step per tick from 0 to 99, posted through
 * AiImageManager.postStatus; the request's own result posts 100 or -1.
 */
class ImageCountDownTimer(millisInFuture: Long, countDownInterval: Long, private val context: Context) :
    CountDownTimer(millisInFuture, countDownInterval) {
    private var index = 0

    override fun onTick(millisUntilFinished: Long) {
        if (index < 100) {
            AiImageManager.postStatus(context, index)
            index += 1
        } else {
            // cancel() suppresses the timer's own onFinish, so onFinish is called directly to post
            // the final 99.
            cancel()
            onFinish()
        }
    }

    override fun onFinish() {
        AiImageManager.postStatus(context, 99)
    }
}
