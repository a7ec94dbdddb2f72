/*
 * A process-wide singleton holds one AI image generation session: the image list shown through
 * AiPicAdapter in a bound RecyclerView, the generation parameters, the background music choice,
 * progress timers and the in-flight request handle. Batch generation runs through requestGenerate.
 * The repository's model seeds or extends aiImages and starts a per-patch countdown, then
 * GenerateRequestCallback either copies task ids onto the tail of the list and retries each task,
 * or marks that tail failed. Progress for startGenerate is posted to the application's shared view
 * model. Scrolling and adapter refreshes are skipped until the bind methods supply views, and
 * reset returns every field to its empty state.
 */
package com.baidu.newbridge

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Rect
import android.os.CountDownTimer
import android.view.View
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.baidu.newbridge.application.NewBridgeApplication
import com.baidu.newbridge.modules.main.main.home.model.rewrite.RewriteModel
import com.baidu.newbridge.modules.ugc.ai.adapter.AiPicAdapter
import com.baidu.newbridge.modules.ugc.ai.model.AiGenerateModel
import com.baidu.newbridge.modules.ugc.ai.model.AiImage
import com.baidu.newbridge.modules.ugc.ai.model.AiImageModel
import com.baidu.newbridge.modules.ugc.ai.model.ImageStyleListModel
import com.baidu.newbridge.modules.ugc.ai.model.aIcharacter.AiStyle
import com.baidu.newbridge.modules.ugc.ai.view.AiPicView

object AiImageManager {
    init {
        // Runs once, on first access to the object, before any member is used.
        ModuleInitializer.initialize()
    }

    /**
     * The setter points each item's aiImagesList at the whole list, so every item shares one
     * reference. Assigning the same list again, as refreshAndRequest does, re-links items that
     * addImages linked only to their own batch.
     */
    var aiImages: MutableList<AiImage>? = null
        set(value) {
            field = value
            value?.forEach {
                it.aiImagesList = value
            }
        }
    var running = false
        private set
    var imageIndex = 0
    private var recyclerView: RecyclerView? = null

    /**
     * The view is held in a static object; reset sets it back to null.
     */
    @SuppressLint("StaticFieldLeak")
    private var aiPicView: AiPicView? = null
    var adapter: AiPicAdapter? = null
        private set
    var aiType = 0
        private set
    var aiImagePrompt = ""
    var bosImage = ""
        private set
    var requestHandle: RequestHandle? = null
    var lifecycleOwner: LifecycleOwner? = null
    var generating = false
    var pending = false
    var taskId = ""
    private var taskRepository = TaskRepository()
    private var requester = AiGenerateRequester(null)
    var generateCallback: ResponseCallback<AiGenerateModel>? = null
    var rewriteCallback: ResponseCallback<RewriteModel>? = null
    private val preferences = PrefsStore()
    /**
     * Overall progress timer from startTimer. It is cancelled by a successful generation or by
     * reset.
     */
    var countDownTimer: CountDownTimer? = null
        private set
    /**
     * Per-patch countdowns from startCountdown. They are cancelled and dropped together by
     * cancelTimers.
     */
    private var timers = mutableListOf<CountDownTimer>()
    var bgmUrl = ""
        private set
    var bgmName = ""
        private set
    var bgmId = ""
        private set

    fun setBgm(bgmName: String, bgmUrl: String, bgmId: String) {
        AiImageManager.bgmId = bgmId
        AiImageManager.bgmUrl = bgmUrl
        AiImageManager.bgmName = bgmName
    }

    fun bindAiPicView(aiPicView: AiPicView) {
        this.aiPicView = aiPicView
    }

    fun bindRecyclerView(recyclerView: RecyclerView) {
        this.recyclerView = recyclerView
        // A null adapter yields null through the nullable cast, but an adapter of another type
        // throws ClassCastException.
        adapter = recyclerView.adapter as AiPicAdapter?
    }

    fun releaseAdapter() {
        adapter = null
    }

    /**
     * Callback for startGenerate. It forwards the result to generateCallback, then updates the
     * stored prompt and progress and releases the request handle.
     */
    class GenerateCallback(private val context: Context) :
        ResponseCallback<AiGenerateModel>() {
        override fun onSuccess(model: AiGenerateModel?) {
            generateCallback?.onSuccess(model)
            aiImagePrompt = model?.aiImagePrompt ?: ""
            // Posting 100 marks completion to progress observers. The overall timer is stopped
            // afterwards, so it does not report further progress.
            postStatus(context, 100)
            countDownTimer?.cancel()
            requestHandle?.cancel()
            requestHandle = null
        }

        override fun onFail(errorNo: Int, errorMsg: String?) {
            generateCallback?.onFail(errorNo, errorMsg)
            // Posting -1 signals failure to the same progress observers. The overall timer is left
            // running here.
            postStatus(context, -1)
            requestHandle?.cancel()
            requestHandle = null
        }
    }

    /**
     * postValue allows calls from any thread. The cast throws if the application is not a
     * NewBridgeApplication.
     */
    fun postStatus(context: Context, value: Int) {
        (context.applicationContext as NewBridgeApplication).getSharedViewModel().getProgressValue().postValue(value)
    }

    fun setGenerateParams(bosImage: String, aiImagePrompt: String, aiType: Int) {
        this.bosImage = bosImage
        this.aiImagePrompt = aiImagePrompt
        this.aiType = aiType
    }

    fun withGenerateParams(call: (String, String, Int) -> Unit) {
        // Passes the stored values in the order bosImage, prompt, aiType.
        call.invoke(bosImage, aiImagePrompt, aiType)
    }

    fun generate(
        taskCount: Int, context: Context, bosImage: String, aiImagePrompt: String,
        aiType: Int, sucCall: () -> Unit, failCall: (Int, String) -> Unit
    ) {
        setGenerateParams(bosImage, aiImagePrompt, aiType)
        // A false result from requestGenerate means the repository did not accept the request. The
        // caller then gets code -10104 and nothing else changes, apart from the parameters just
        // stored.
        if (!requestGenerate(taskCount, context, sucCall, failCall)) {
            failCall.invoke(-10104, "当前图片生成结束后才可以重新创作哦")
        }
    }

    fun findStyle(styleId: Int): AiStyle {
        val list = getImageStyleList()
        // The fallback style has id -1, a 50 s total time, a 3 s interval and a 30 s wait. It is
        // used when no style list is cached or no entry matches styleId.
        val aiStyle = AiStyle().apply {
            bgColor = ""
            id = -1
            imageUrl = ""
            name = ""
            isChecked = false
            intervalTime = 3
            totalTime = 50
            waitTime = 30
        }
        return list?.list?.find { it != null && it.id == styleId } ?: return aiStyle
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun clearPatchImage(patchId: String) {
        // Every item sharing the patch id goes back to state 1 with an empty bg_image, and then
        // the whole adapter is refreshed.
        aiImages?.forEach {
            if (patchId == it.patchId) {
                it.bg_image = ""
                it.state = 1
            }
        }
        adapter?.updateData(aiImages)
        adapter?.notifyDataSetChanged()
    }

    private fun startCountdown(seconds: Int, id: String) {
        val totalTime = seconds * 1000L
        // The tick is one hundredth of the total. For example, 50 s gives a total of 50000 ms and
        // a tick of 500 ms.
        val interval = (seconds * 1000) / 100L
        val timer = PatchCountDownTimer(id, totalTime, interval).start()
        timers.add(timer)
    }

    /**
     * A stored count outside 1..10, a missing value or a read error all give 4. For example, a
     * stored 12 gives 4 and a stored 7 gives 7.
     */
    fun getMaxTaskCount(): Int {
        return try {
            preferences.get("AI_GENERATE_TASK_COUNT", Int::class.java)?.let {
                if (it <= 0 || it > 10) {
                    null
                } else {
                    it
                }
            } ?: 4
        } catch (e: Exception) {
            4
        }
    }

    fun setTaskCount(count: Int) {
        // No range check is done on write; getMaxTaskCount falls back to 4 when it reads an
        // out-of-range value.
        PrefsStore.put("AI_GENERATE_TASK_COUNT", count)
    }

    fun hasImages(): Boolean {
        return !aiImages.isNullOrEmpty()
    }

    fun reset() {
        // The list is cleared in place rather than set to null, so the same list object remains
        // and hasImages returns false.
        aiImages?.clear()
        imageRepository.resetPendingCount()
        imageIndex = 0
        lifecycleOwner = null
        aiPicView = null
        taskRepository.reset()
        aiType = 0
        aiImagePrompt = ""
        bosImage = ""
        generating = false
        recyclerView?.clearOnScrollListeners()
        pending = false
        requestHandle?.cancel()
        requestHandle = null
        countDownTimer?.cancel()
        cancelTimers()
        taskId = ""
        bgmUrl = ""
        bgmName = ""
        bgmId = ""
    }

    /**
     * The parent view is shown only while the list has items. Every call also posts true to the
     * shared loading state.
     */
    private fun updatePicVisibility() {
        if (aiImages.isNullOrEmpty()) {
            aiPicView?.parentView?.visibility = View.GONE
        } else {
            aiPicView?.parentView?.visibility = View.VISIBLE
        }
        aiPicView?.sharedViewModel?.getLoadingState()?.postValue(true)
    }

    var imageRepository = AiImageRepository()
        private set

    fun requestGenerate(
        taskCount: Int, context: Context, sucCall: () -> Unit,
        failCall: (Int, String) -> Unit
    ): Boolean {
        // The trailing lambda receives an AiImageModel whose images become or extend aiImages.
        // GenerateRequestCallback handles the request's own success or failure.
        return imageRepository.generate(taskCount, GenerateRequestCallback(sucCall, context, taskCount, failCall)) {
            val images = it.aiImages
            if (images.isNullOrEmpty()) {
                // An empty model adds nothing and starts no countdown.
                failCall.invoke(10104, "网络异常，请稍后重试")
                return@generate
            }
            // Inside this extension, aiImages resolves to the model's list, so the countdown uses
            // the first new image. That list was checked as non-empty just above.
            it.startCountdownFromModel()
            if (aiImages.isNullOrEmpty()) {
                // The first batch becomes the list itself, and the setter links its items; later
                // batches are appended.
                aiImages = it.aiImages
            } else {
                addImages(it.aiImages)
            }
            refreshAndRequest(sucCall, true, {})
        }
    }

    private fun AiImageModel.startCountdownFromModel() {
        // Falls back to style id 0, and to 50 s when the style has no totalTime.
        val seconds = findStyle(aiImages?.get(0)?.styleId ?: 0).totalTime ?: 50
        // The countdown is keyed by the patch id as a string, or "0" when the patch id is missing.
        startCountdown(seconds, (aiImages?.get(0)?.patchId ?: 0).toString())
    }

    fun startGenerate(
        context: Context,
        bosImg: String?,
        prompt: String?,
        model: String?,
        style: String?,
        size: String?,
        timeout: Long = 5000
    ) {
        // The progress timer starts before the request. With the default 5000 ms timeout it ticks
        // every 50 ms.
        startTimer(context, timeout)
        // Null arguments become empty strings. The handle is kept so that success, failure or
        // reset can cancel it.
        requestHandle = requester.request(
            true,
            style ?: "",
            prompt ?: "",
            model ?: "",
            bosImg ?: "",
            size ?: "",
            GenerateCallback(context)
        )
    }

    fun saveStyleList(styles: List<AiStyle>?) {
        ImageStyleListModel().run {
            list = styles
            // findStyle later reads this list back through ServiceManager.
            ServiceManager.getInstance().put(this)
        }
    }

    fun startTimer(context: Context, timeout: Long) {
        val interval = timeout / 100
        countDownTimer = ImageCountDownTimer(timeout, interval, context).start()
    }

    private fun getImageStyleList(): ImageStyleListModel? {
        val model: ImageStyleListModel? =
            ServiceManager.getInstance().get(ImageStyleListModel::class.java)
        return model
    }

    fun regenerate(context: Context, oldItem: AiImage) {
        // The countdown length comes from the old item's style, falling back to 50 s, and the
        // countdown is keyed by its patch id.
        val style = findStyle(oldItem.styleId)
        val interval = style.totalTime ?: 50
        val patchId = oldItem.patchId ?: 0
        startCountdown(interval, patchId.toString())
        imageRepository.requestSingleImage(
            oldItem.bosImg ?: "",
            oldItem.prompt ?: "",
            oldItem.styleId,
            RegenerateCallback(oldItem, context)
        )
    }

    fun retryTask(taskId: String, vId: Int, context: Context, fromReplace: Boolean = false) {
        // fromReplace is true only when the call comes from replaceTask.
        taskRepository.retry(taskId, vId, context, fromReplace)
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun markFailed(
        taskCount: Int,
        errNo: Int,
        errMsg: String,
        failCall: (Int, String) -> Unit
    ) {
        // Only the last taskCount items are reset, and only when the list holds at least that
        // many; a shorter list is left as it is, while failCall and the refresh still run.
        if (aiImages?.size ?: 0 >= taskCount) {
            aiImages?.takeLast(taskCount)?.forEach {
                it.bg_image = ""
                it.state = 1
            }
        }
        // failCall runs before the adapter refresh and the visibility update.
        failCall.invoke(errNo, errMsg)
        adapter?.updateData(aiImages)
        adapter?.notifyDataSetChanged()
        updatePicVisibility()
    }

    /**
     * Computes the on-screen horizontal distance between the item's centre and the RecyclerView's
     * centre. For example, a view spanning 0..1080 has its centre at 540; an item at 700..900 has
     * its centre at 800, so dx = -260 and the view scrolls by 260. Nothing happens if the item is
     * not laid out, and exceptions are ignored.
     */
    private fun smoothScrollToCenter(position: Int) {
        try {
            val recyclerView = recyclerView ?: return
            val layoutManager = recyclerView.layoutManager ?: return
            val targetView = layoutManager.findViewByPosition(position)
            targetView?.let { view ->
                val targetRect = Rect()
                view.getGlobalVisibleRect(targetRect)

                val recyclerViewRect = Rect()
                this.recyclerView?.getGlobalVisibleRect(recyclerViewRect)

                val targetCenterX = (targetRect.left + targetRect.right) / 2
                val recyclerViewCenterX = (recyclerViewRect.left + recyclerViewRect.right) / 2
                val dx = recyclerViewCenterX - targetCenterX

                this.recyclerView?.smoothScrollBy(-dx, 0)
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Scrolls so that the item sits centred, measured from the left edge. For example, a width of
     * 1080 and an item width of 300 give an offset of 390. When the item is not laid out, a 100dp
     * estimate replaces its width. This works only with a LinearLayoutManager.
     */
    private fun scrollToCenter(position: Int) {
        try {
            val recyclerView = recyclerView
            val layoutManager = recyclerView?.layoutManager as? LinearLayoutManager ?: return
            val recyclerViewWidth = recyclerView?.width ?: 0
            val itemView = layoutManager.findViewByPosition(position)
            val offset = if (itemView != null) {
                val itemWidth = itemView.measuredWidth
                (recyclerViewWidth - itemWidth) / 2
            } else {
                val estimatedItemWidth = DensityUtils.dp2px(100f)
                (recyclerViewWidth / 2) - (estimatedItemWidth / 2)
            }
            layoutManager.scrollToPositionWithOffset(position, offset)
        } catch (e: Exception) {
        }
    }

    private fun smoothScrollToNewItem(size: Int) {
        try {
            // Targets the item just before the last getMaxTaskCount entries. For example, size 12
            // with a count of 4 gives position 7.
            val newItemPosition = size - getMaxTaskCount() - 1
            val layoutManager = recyclerView?.layoutManager
            val targetView = layoutManager?.findViewByPosition(newItemPosition)
            val targetRect = Rect()
            targetView?.getGlobalVisibleRect(targetRect)

            val recyclerViewRect = Rect()
            recyclerView?.getGlobalVisibleRect(recyclerViewRect)

            val targetRightX = targetRect.right

            val recyclerViewLeftX = recyclerViewRect.left

            // Scrolls so that this item's right edge ends 20dp from the RecyclerView's left edge,
            // which brings the batch after it into view.
            val dx = targetRightX - recyclerViewLeftX - DensityUtils.dp2px(20F)
            recyclerView?.smoothScrollBy(dx, 0)
        } catch (e: Exception) {
        }
    }

    private fun addImages(images: MutableList<AiImage>?) {
        images?.run {
            // New items are linked to their batch list, not to the whole list, until the setter
            // runs again.
            aiImages?.addAll(this)
            forEach {
                it.aiImagesList = images
            }
        }
    }

    fun smoothScrollLater(targetPosition: Int) {
        // Posting defers the scroll until the pending layout pass, so findViewByPosition can see
        // the item.
        recyclerView?.post {
            smoothScrollToCenter(targetPosition)
        }
    }

    fun scrollToCenterLater(targetPosition: Int) {
        recyclerView?.post {
            scrollToCenter(targetPosition)
        }
    }

    fun cancelTimers() {
        timers.forEach {
            it.cancel()
        }
        timers.clear()
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun refreshAndRequest(
        sucCall: () -> Unit,
        smoothScroll: Boolean,
        invoke: () -> Unit,
    ) {
        sucCall.invoke()
        // Self-assignment runs the setter, so every item, including items just appended, points at
        // the full list.
        aiImages = aiImages
        adapter?.updateData(aiImages)
        adapter?.notifyDataSetChanged()
        if (smoothScroll) {
            smoothScrollToNewItem(aiImages?.size ?: 0)
        }
        updatePicVisibility()
        // The follow-up action, such as retryAll, is posted so that it runs after this refresh.
        recyclerView?.post {
            invoke.invoke()
        }
    }

    private fun replaceTask(newImage: AiImage, aiImage: AiImage, context: Context) {
        // Every item with the same patch id takes the new task id. The retry reads aiImage.taskId,
        // which holds the new id only if aiImage is itself one of those entries.
        aiImages?.forEach {
            if (it.patchId == aiImage.patchId) {
                it.taskId = newImage.taskId
            }
        }
        retryTask(aiImage.taskId ?: "", aiImage.styleId, context, true)
    }

    class RegenerateCallback(private val oldItem: AiImage, private val context: Context) :
        ResponseCallback<AiImageModel>() {
        /**
         * A success carrying no image changes nothing. A failure resets that patch's items to
         * state 1.
         */
        override fun onSuccess(model: AiImageModel?) {
            val newImage = model?.aiImages?.firstOrNull()
            if (newImage != null) {
                replaceTask(newImage, oldItem, context)
            }
        }

        override fun onFail(errNo: Int, errMsg: String?) {
            clearPatchImage(oldItem.patchId ?: "")
        }
    }

    private fun retryAll(newItems: MutableList<AiImage>, context: Context) {
        // Sends one retry per new item, each with its own task id and style id.
        newItems.forEach {
            retryTask(it.taskId ?: "", it.styleId, context)
        }
    }

    // Copies the task ids of the new items onto the last entries of the current list.
    private fun appendImages(images: MutableList<AiImage>, sucCall: () -> Unit, context: Context) {
        // Copies onto the list's tail. For example, a list of 8 with 4 new items updates indices
        // 4..7; a list of 2 with 4 new items gives startIndex -2, so only images 2 and 3 are
        // copied, onto indices 0 and 1.
        aiImages?.let {
            val appendCount = images.size
            if (appendCount > 0) {
                val startIndex = it.size - appendCount
                for (i in 0 until appendCount) {
                    val targetIndex = startIndex + i
                    if (targetIndex >= 0) {
                        it[targetIndex].taskId = images[i].taskId
                    }
                }
            }
        }
        // No smooth scroll is done here, and the retries run after the refresh.
        refreshAndRequest(sucCall, false, { retryAll(images, context) })
    }

    class GenerateRequestCallback(
        private val sucCall: () -> Unit,
        private val context: Context,
        private val taskCount: Int,
        private val failCall: (Int, String) -> Unit
    ) : ResponseCallback<AiImageModel>() {
        /**
         * A success with no image list leaves everything as it is, including the placeholders.
         */
        override fun onSuccess(model: AiImageModel?) {
            model?.aiImages?.let {
                appendImages(it, sucCall, context)
            }
        }

        override fun onFail(errNo: Int, errMsg: String?) {
            markFailed(taskCount, errNo, errMsg ?: "", failCall)
        }
    }
}
