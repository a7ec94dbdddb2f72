/*
 * Drives polling of image generation tasks on the main looper's handler: retry schedules one
 * Runnable per task id, each query answer decides whether to finish or reschedule, and finish
 * writes the outcome into every image slot with that id, then refreshes the list and notifies the
 * shared view model. polls and handles hold the waiting Runnable and the request in flight for
 * each task, so cancel and reset can stop them. The hooks images, findStyle, refreshList and
 * releasePending are open, so a subclass can replace where images, styles and the pending count
 * come from.
 */
package com.baidu.newbridge

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import com.baidu.newbridge.application.NewBridgeApplication
import com.baidu.newbridge.modules.ugc.ai.model.AiImage
import com.baidu.newbridge.modules.ugc.ai.model.TaskProgress
import com.baidu.newbridge.modules.ugc.ai.model.aIcharacter.AiStyle
import com.baidu.newbridge.modules.ugc.ai.request.param.AiImageTaskParam
import com.baidu.newbridge.utils.net.BaseNetRequest

/**
 * Polls image tasks until the server reports them done (state 2) or failed (state 1), then writes
 * the result into the image slots that carry the task id. The style's waitTime passes before the
 * first query, intervalTime between queries; after totalTime the task counts as failed.
 * It serves AiImageManager's images.
 */
open class TaskRepository : BaseNetRequest(null) {

    private val handler = Handler(Looper.getMainLooper())
    private val polls = HashMap<String, Runnable>()
    private val handles = HashMap<String, RequestHandle>()

    init {
        ModuleInitializer.initialize()
    }

    protected open fun images(): List<AiImage>? = AiImageManager.aiImages

    protected open fun findStyle(styleId: Int): AiStyle = AiImageManager.findStyle(styleId)

    protected open fun refreshList() {
        AiImageManager.adapter?.updateData(AiImageManager.aiImages)
        AiImageManager.adapter?.notifyDataSetChanged()
    }

    /**
     * The slots of a batch are pending in the image repository; each finished task frees one,
     * and the last one running frees them all.
     */
    protected open fun releasePending(allDone: Boolean) {
        val pending = AiImageManager.imageRepository.getPendingCount()
        // Example: a count of 3 with another task still polling becomes 2; a finish at 0 would
        // give -1 and is set back to 0.
        if (allDone || pending.decrementAndGet() < 0) {
            pending.set(0)
        }
    }

    /**
     * Starts (or restarts) polling one task. fromReplace marks a single regenerated image, which
     * holds no pending batch slot.
     */
    fun retry(taskId: String, styleId: Int, context: Context, fromReplace: Boolean = false) {
        // Drops any earlier poll and request for this id, so a task never has two polls at once.
        cancel(taskId)
        if (taskId.isEmpty()) {
            return
        }
        var style = findStyle(styleId)
        if (style.id == -1) {
            // The task items carry no style; the slot holding the task id does.
            images()?.firstOrNull { it.taskId == taskId }?.let { style = findStyle(it.styleId) }
        }
        val start = SystemClock.elapsedRealtime()
        val totalMs = (style.totalTime ?: 50) * 1000L
        val intervalMs = (style.intervalTime ?: 3) * 1000L
        // Example with no values from the style: total 50 s, interval 3 s and wait 30 s, so the
        // first query goes out after 30 s; a wait longer than the total is cut to the total.
        val waitMs = minOf((style.waitTime ?: 30) * 1000L, totalMs)
        val poll = object : Runnable {
            override fun run() {
                handles[taskId] = query(taskId) { image ->
                    val state = image?.state ?: 0
                    // The timeout is checked only when an answer arrives, so a task ends once the
                    // first reply after totalMs comes back.
                    val timedOut = SystemClock.elapsedRealtime() - start >= totalMs
                    // In the else branch this is the poll Runnable, so the same poll is posted
                    // again after intervalMs.
                    when {
                        // State 2 without a bg_image does not count as done; it keeps polling
                        // until time runs out.
                        state == 2 && !image?.bg_image.isNullOrEmpty() -> finish(taskId, image, fromReplace)
                        state == 1 || timedOut -> finish(taskId, null, fromReplace)
                        else -> handler.postDelayed(this, intervalMs)
                    }
                }
            }
        }
        // Stored before posting, so cancel and reset can remove it from the handler.
        polls[taskId] = poll
        handler.postDelayed(poll, waitMs)
    }

    private fun query(taskId: String, result: (AiImage?) -> Unit): RequestHandle {
        val param = AiImageTaskParam()
        param.taskId = taskId
        return executeRequest(param, object : ResponseCallback<AiImage?>() {
            override fun onSuccess(data: AiImage?) {
                result(data)
            }

            override fun onFail(errNo: Int, errMsg: String?) {
                // A failed query is asked again until the task's total time has passed.
                result(null)
            }
        })
    }

    private fun finish(taskId: String, image: AiImage?, fromReplace: Boolean) {
        // Removed first, so the polls.isEmpty check below counts only tasks still running.
        polls.remove(taskId)
        handles.remove(taskId)
        var patchId: String? = null
        images()?.forEach {
            if (it.taskId == taskId) {
                // When several slots share the task, the last one's patchId is reported.
                patchId = it.patchId
                if (image != null) {
                    it.bg_image = image.bg_image
                    it.avatar = if (image.avatar.isNullOrEmpty()) image.bg_image else image.avatar
                    it.state = 2
                } else {
                    it.bg_image = ""
                    it.state = 1
                }
            }
        }
        if (!fromReplace) {
            releasePending(polls.isEmpty())
        }
        refreshList()
        val viewModel = (NewBridgeApplication.context.applicationContext as NewBridgeApplication).getSharedViewModel()
        // Progress 100 is posted only when a slot with this task id existed.
        patchId?.let {
            val progress = TaskProgress()
            progress.patchId = it
            progress.progress = 100
            viewModel.getTaskProgress().postValue(progress)
        }
        viewModel.getLoadingState().postValue(true)
    }

    private fun cancel(taskId: String) {
        polls.remove(taskId)?.let { handler.removeCallbacks(it) }
        handles.remove(taskId)?.cancel()
    }

    /**
     * Stops every poll and request; the slots keep whatever state they had.
     */
    fun reset() {
        polls.values.forEach { handler.removeCallbacks(it) }
        polls.clear()
        handles.values.forEach { it.cancel() }
        handles.clear()
    }
}
