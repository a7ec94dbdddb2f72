/*
 * A CountDownTimer that turns its ticks into progress values for one patch id and posts each value
 * to the shared view model's task progress.
 */
package com.baidu.newbridge

import android.os.CountDownTimer
import com.baidu.newbridge.application.NewBridgeApplication
import com.baidu.newbridge.modules.ugc.ai.model.TaskProgress

/**
 * Progress of one image batch (patch id): one step per tick from 0 to 99, posted to the shared
 * view model that the image list observes.
 */
class PatchCountDownTimer(private val patchId: String, millisInFuture: Long, countDownInterval: Long) :
    CountDownTimer(millisInFuture, countDownInterval) {
    private var index = 0

    override fun onTick(millisUntilFinished: Long) {
        // index reaches 100 only after 100 ticks; on the next tick the timer is cancelled and
        // onFinish is called by hand.
        if (index < 100) {
            post(index)
            index += 1
        } else {
            cancel()
            onFinish()
        }
    }

    /**
     * Posts 99 whether the timer ran out before the ticks got there or the ticks did.
     */
    override fun onFinish() {
        post(99)
    }

    private fun post(value: Int) {
        val progress = TaskProgress()
        progress.patchId = patchId
        progress.progress = value
        (NewBridgeApplication.context.applicationContext as NewBridgeApplication)
            .getSharedViewModel().getTaskProgress().postValue(progress)
    }
}
