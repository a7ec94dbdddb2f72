/*
 * Posts progress for one patch to the shared view model. Each tick stamps patchId and posts index
 * 0 to 99, and either the 101st tick or the natural end posts 99.
 */
package com.baidu.newbridge.modules.ugc.ai.util

import android.os.CountDownTimer
import com.baidu.newbridge.modules.ugc.ai.model.TaskProgress

internal class TaskProgressTimer(
    private val patchId: String,
    millisInFuture: Long,
    countDownInterval: Long
) :
    CountDownTimer(millisInFuture, countDownInterval) {
    private var index: Int = 0
    /**
     * One TaskProgress instance is reused, so every post carries the same object with its fields
     * changed in place.
     */
    private val progress: TaskProgress = TaskProgress()
    override fun onFinish() {
        progress.progress = 99
        GlobalAiImageGenerateUtil.picView?.sharedViewModel?.getTaskProgress()?.postValue(progress)
    }

    override fun onTick(millisUntilFinished: Long) {
        progress.patchId = patchId
        if (index < 100) {
            progress.progress = index
            GlobalAiImageGenerateUtil.picView?.sharedViewModel?.getTaskProgress()?.postValue(progress)
            index += 1
        }else{
            cancel()
            onFinish()
        }
    }
}
