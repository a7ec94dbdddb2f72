/*
 * Keeps one process-wide AI image generation session: the source image, prompt and index, the
 * growing list of generated images, and the RecyclerView, adapter and AiPicView that show them.
 * generateImage and startGenerate pass work to GenerateHelper. When a model arrives,
 * onImageModelLoaded starts a progress countdown, stores or appends the images, rebinds the
 * adapter and scrolls the list. Per-item retries and task polling go through RewriteHelper via
 * requestImageTask. The views must be attached with attachPicView and setupRecyclerView before
 * updates show, because every UI call here is null-safe and otherwise does nothing; reset clears
 * the session, cancels timers and drops picView.
 */
package com.baidu.newbridge.modules.ugc.ai.util

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Rect
import android.os.CountDownTimer
import android.view.View
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.baidu.newbridge.ApiCallback
import com.baidu.newbridge.AiRequest
import com.baidu.newbridge.ModuleInitializer
import com.baidu.newbridge.PrefsStore
import com.baidu.newbridge.CacheManager
import com.baidu.newbridge.DensityUtils
import com.baidu.newbridge.GenerateHelper
import com.baidu.newbridge.RequestHelper
import com.baidu.newbridge.RewriteHelper
import com.baidu.newbridge.application.NewBridgeApplication
import com.baidu.newbridge.modules.main.main.home.model.rewrite.RewriteModel
import com.baidu.newbridge.modules.ugc.ai.adapter.AiPicAdapter
import com.baidu.newbridge.modules.ugc.ai.model.AiGenerateModel
import com.baidu.newbridge.modules.ugc.ai.model.AiImage
import com.baidu.newbridge.modules.ugc.ai.model.AiImageModel
import com.baidu.newbridge.modules.ugc.ai.model.ImageStyleListModel
import com.baidu.newbridge.modules.ugc.ai.model.aIcharacter.AiStyle
import com.baidu.newbridge.modules.ugc.ai.view.AiPicView

@Suppress("MemberVisibilityCanBePrivate", "unused")
@SuppressLint("StaticFieldLeak")
object GlobalAiImageGenerateUtil {

    /**
     * Runs once, on first access to the object, so ModuleInitializer.initialize runs before any
     * member is used.
     */
    init {
        ModuleInitializer.initialize()
    }

    /**
     * 原始图
     */
    val bosImage get() = _bosImage
    var imageIndex = 0
        private set
    internal var picView: AiPicView? = null
        get() = field
        private set
    /**
     * recyclerview
     */
    internal var recyclerView: RecyclerView? = null
        get() = field
        private set

    private var _bosImage = ""
    var aiPrompt = ""

    var loading = false

    var ready = false

    val generateHelper = GenerateHelper()
    private val rewriteHelper = RewriteHelper()

    var generateModelCall: ApiCallback<AiGenerateModel>? = null

    var rewriteModelCall: ApiCallback<RewriteModel>? = null

    var pendingCount = 0

    var lifecycleOwner: LifecycleOwner? = null

    /**
     * Assigning a list also points each element's aiImagesList at that same list, so every image
     * can reach its siblings.
     */
    var aiImages: MutableList<AiImage>? = null
        set(value) {
            field = value
            //每个对象的同列图片
            field?.forEach {
                it.aiImagesList = value
            }
        }

    var adapter: AiPicAdapter? = null
        get() = if (field != null) field else null
        private set

    var request: AiRequest? = null

    var imageKey = ""

    var generating = false
        private set
    var timeoutTimer: CountDownTimer? = null
        private set

    /**
     * Holds the per-task progress timers from startCountdown; cancelAllTimers cancels and empties
     * it as a group.
     */
    private val timers = ArrayList<CountDownTimer>()
    private val requestHelper = RequestHelper(null)
    private val config = PrefsStore()

    fun attachPicView(aiPicView: AiPicView) {
        picView = aiPicView
    }

    fun setupRecyclerView(recyclerView: RecyclerView) {
        this.recyclerView = recyclerView
        // A null adapter gives null here, but an adapter of any other type throws
        // ClassCastException.
        adapter = recyclerView.adapter as AiPicAdapter?
    }

    fun invokeWithState(call: (String, String, Int) -> Unit) {
        call.invoke(bosImage, aiPrompt, imageIndex)
    }

    fun setGenerateParams(bosImage: String, aiImagePrompt: String, imageIndex: Int) {
        this._bosImage = bosImage
        aiPrompt = aiImagePrompt
        this.imageIndex = imageIndex
    }

    /**
     * 保存图片样式列表
     */
    fun saveStyleList(list: List<AiStyle?>) {
        val aiStyle = ImageStyleListModel()
        aiStyle.list = list
        // The cache is keyed by model class, so findStyleById reads this list back through
        // ImageStyleListModel::class.java.
        CacheManager.get().putCache(aiStyle)
    }


    fun clearAdapter() {
        adapter = null
    }

    @SuppressLint("NotifyDataSetChanged")
    internal fun resetImageStateByPatchId(patchId: String) {
        aiImages?.forEach {
            if (patchId == it.patchId) {
                it.bg_image = ""
                it.state = 1
            }
        }
        adapter?.setData(aiImages)
        adapter?.notifyDataSetChanged()
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun updateImagesThenCall(
        update: () -> Unit,
        withScroll: Boolean,
        call: () -> Unit
    ) {
        // Order matters: update runs first, then the list is rebound, scrolled if asked and its
        // visibility refreshed. call is posted to the RecyclerView's queue, so it runs after this
        // rebinding; if recyclerView is null, call never runs.
        update.invoke()
        // Self-assignment re-runs the setter, so items added by appendAiImages then point at the
        // full list instead of only their batch.
        aiImages = aiImages
        adapter?.setData(aiImages)
        adapter?.notifyDataSetChanged()
        // Passes the list size, not a position; scrollToCenterAndListen derives the target from
        // it.
        if (withScroll) scrollToCenterAndListen(aiImages?.size ?: 0)
        refreshVisibility()
        recyclerView?.post {
            call.invoke()
        }
    }

    /**
     * 倒计时
     */
    fun startTimeout(context: Context, timeout: Long) {
        // The second argument is one hundredth of the timeout, e.g. 5000 ms gives 50.
        timeoutTimer = ProgressCountDownTimer(timeout, timeout / 100, context).start()
    }


    fun findStyleById(id: Int): AiStyle {
        val model = CacheManager.get().getCache(ImageStyleListModel::class.java) as ImageStyleListModel?
        val aiStyle = AiStyle()
        aiStyle.bgColor = ""
        aiStyle.id = -1
        aiStyle.imageUrl = ""
        aiStyle.name = ""
        aiStyle.isChecked = false
        aiStyle.intervalTime = 3
        aiStyle.totalTime = 50
        aiStyle.waitTime = 30
        // Returns the first cached style with a matching id. A missing cache, an empty list or no
        // match all give the default above, with id -1 and totalTime 50.
        if (model != null && !model.list.isNullOrEmpty()) {
            for (index in model.list!!) {
                if (index != null && index.id == id) {
                    return index
                }
            }
        }
        return aiStyle
    }


    /**
     * 倒计时进度条
     */
    private fun startCountdown(seconds: Int, taskId: String) {
        // For 50 seconds this passes 50000 ms and 500 ms; the timer is kept so reset can cancel
        // it.
        val timer = TaskProgressTimer(taskId, 1000L * seconds, seconds * 1000 / 100L).start()
        timers.add(timer)
    }

    private fun refreshVisibility() {
        val outerFrame = picView?.parentView
        if (aiImages.isNullOrEmpty()) {
            outerFrame?.visibility = View.GONE
        } else {
            outerFrame?.visibility = View.VISIBLE
        }
        // Posts true to the loading state on every refresh, whether or not images exist.
        picView?.sharedViewModel?.getLoadingState()?.postValue(true)
    }

    fun getTaskCount(): Int {
        return try {
            val taskCount = config.get(
                "AI_GENERATE_TASK_COUNT",
                Int::class.java
            )
            // Only stored values from 1 to 10 are used; a missing value, e.g. 0 or 12, or a read
            // failure gives 4.
            if ((taskCount ?: 0) > 0 && (taskCount ?: 0) <= 10) {
                taskCount ?: 0
            } else {
                4
            }
        } catch (e: Exception) {
            4
        }
    }

    fun hasImages() = !aiImages.isNullOrEmpty()

    fun postAppValue(context: Context, i: Int) {
        val app: NewBridgeApplication =
            context.applicationContext as NewBridgeApplication
        app.appViewModel().getProgressValue().postValue(i)
    }

    /**
     * 保存任务数
     */
    fun saveTaskCount(taskCount: Int) {
        // Writes the same key that getTaskCount reads, so out-of-range values are still stored but
        // ignored on read.
        PrefsStore.put("AI_GENERATE_TASK_COUNT", taskCount)
    }

    @SuppressLint("NotifyDataSetChanged")
    internal fun onGenerateFailed(
        index: Int,
        code: Int,
        message: String,
        failCall: (Int, String) -> Unit
    ) {
        // Resets items from index onward. The size check keeps drop in range; with 8 items and
        // index 4, items 4 to 7 reset, and index 8 resets none. failCall runs before the adapter
        // is rebound.
        aiImages?.takeIf {
            it.size >= index
        }?.let { list ->
            list.drop(index).forEach {
                it.bg_image = ""
                it.state = 1
            }
        }
        failCall.invoke(code, message)
        adapter?.setData(aiImages)
        adapter?.notifyDataSetChanged()
        refreshVisibility()
    }

    fun scrollToPositionCenter(position: Int) {
        recyclerView?.post {
            try {
                // Works only with a LinearLayoutManager; any other manager leaves the list
                // unscrolled.
                val layoutManager = recyclerView?.layoutManager as? LinearLayoutManager ?: return@post
                val rvWidth = recyclerView?.width ?: 0
                val targetItemView = layoutManager.findViewByPosition(position)
                // Centres the item: a 1080 px list and a 300 px item give an offset of 390. If the
                // item is not laid out yet, a 100 dp width is assumed.
                val offset = if (targetItemView != null) {
                    val itemWidth = targetItemView.measuredWidth
                    (rvWidth - itemWidth) / 2
                } else {
                    (rvWidth / 2) - (DensityUtils.dp2px(100f) / 2)
                }
                layoutManager.scrollToPositionWithOffset(position, offset)
            } catch (ignored: Exception) {
            }
        }
    }

    fun smoothScrollToCenter(position: Int) {
        recyclerView?.post {
            try {
                val layoutManager = recyclerView?.layoutManager ?: return@post
                // Only an item that is currently laid out can be centred; otherwise nothing
                // scrolls.
                val view = layoutManager.findViewByPosition(position) ?: return@post
                val viewRect = Rect()
                view.getGlobalVisibleRect(viewRect)
                val viewCenterX = (viewRect.right + viewRect.left) / 2

                val rvRect = Rect()
                recyclerView?.getGlobalVisibleRect(rvRect)
                val rvCenterX = (rvRect.right + rvRect.left) / 2

                // With the list centre at 540 and the item centre at 800, dx is -260, so the list
                // scrolls 260 px toward its end and the item moves to the centre.
                val dx = rvCenterX - viewCenterX
                recyclerView?.smoothScrollBy(-dx, 0)
            } catch (ignored: Exception) {
            }
        }
    }

    private fun appendAiImages(list: List<AiImage>?) {
        // A null list is ignored. If aiImages is null, addAll is skipped, but the items still get
        // aiImagesList pointing at this batch.
        if (list == null) return
        aiImages?.addAll(list)
        list.forEach {
            it.aiImagesList = list
        }
    }

    internal fun updateTaskIds(list: List<AiImage>, update: () -> Unit, context: Context) {
        aiImages?.let { images ->
            val startPosition = images.size - list.size
            list.forEachIndexed { position, item ->
                val actualPosition = startPosition + position
                if (actualPosition >= 0) {
                    images[actualPosition].taskId = item.taskId
                }
            }
        }

        // 调用 updateImagesThenCall 并传入回调
        updateImagesThenCall(update, false) {
            retryAllItems(list, context)
        }
    }

    private fun retryAllItems(newItems: List<AiImage>, context: Context) = newItems.forEach {
        // A null taskId is sent as an empty string, and updateModelList is false for bulk retries.
        requestImageTask(it.taskId.orEmpty(), it.styleId, context, false)
    }

    internal fun retryImageTask(newItem: AiImage, oldItem: AiImage, context: Context) {
        aiImages?.forEach {
            // Every image sharing oldItem's patchId takes the new taskId.
            if (it.patchId == oldItem.patchId) {
                it.taskId = newItem.taskId
            }
        }
        requestImageTask(oldItem.taskId.orEmpty(), oldItem.styleId, context, true)
    }

    /**
     * 按原图、提示词和风格重新生成单张图片，并启动进度倒计时
     */
    fun regenerateImage(context: Context, oldItem: AiImage) {
        // The countdown is keyed by patchId, or 0 when patchId is null, and lasts the style's
        // totalTime, 50 seconds by default.
        val style = findStyleById(oldItem.styleId)
        val time = style.totalTime ?: 50
        startCountdown(time, (oldItem.patchId ?: 0).toString())
        generateHelper.generatePatch(
            oldItem.bosImg.orEmpty(),
            oldItem.prompt.orEmpty(),
            oldItem.styleId,
            AiImagePatchCallback(oldItem, context)
        )
    }

    /**
     * 滑动到中心,并监听滑动
     */
    private fun scrollToCenterAndListen(position: Int) {
        try {
            // The argument is the list size. With 8 items and a task count of 4, the listener gets
            // 3 and the scroll target is 6. Each call adds another listener until reset clears
            // them.
            val nextReadyPosition = position - getTaskCount() - 1
            recyclerView?.addOnScrollListener(GlobalAiImageGenerateUtilScrollToRvCenterClosure(nextReadyPosition))
            recyclerView?.smoothScrollToPosition(nextReadyPosition + getTaskCount() - 1)
        } catch (ignored: Exception) {
        }
    }

    fun generateImage(
        total: Int,
        context: Context,
        bosImage: String,
        aiImagePrompt: String,
        imageIndex: Int,
        sucCall: () -> Unit,
        failCall: (Int, String) -> Unit
    ) {
        // 首先设置参数
        setGenerateParams(bosImage, aiImagePrompt, imageIndex)

        // 尝试开始生成
        val success = startGenerate(total, context, sucCall, failCall)

        // 如果生成失败，调用失败回调
        if (!success) failCall(-10104, "当前图片生成结束后才可以重新创作哦")
    }

    fun requestImageTask(taskId: String, styleId: Int, context: Context, updateModelList: Boolean = false) {
        rewriteHelper.requestTask(taskId, styleId, context, updateModelList)
    }

    fun startGenerate(total: Int, context: Context, sucCall: () -> Unit, failCall:
    (Int, String) -> Unit): Boolean {
        // The Boolean comes straight from GenerateHelper.generate; the trailing lambda receives
        // each loaded model.
        return generateHelper.generate(total, AiImageListCallback(sucCall, context, total,
            failCall)) {
            onImageModelLoaded(failCall, sucCall, it)
        }
    }

    private fun onImageModelLoaded(failCall: (Int, String) -> Unit, sucCall: () -> Unit,
                                   aiImageModel: AiImageModel) {
        // An empty or null result reports code 10104 and leaves the list and timers untouched.
        if (aiImageModel.aiImages.isNullOrEmpty()) {
            failCall(10104, "网络异常，请稍后重试")
            return
        }
        startTimerFromModel(aiImageModel)
        // The first batch replaces the list through the setter; later batches are appended to it.
        if (aiImages.isNullOrEmpty()) {
            aiImages = aiImageModel.aiImages
        } else {
            appendAiImages(aiImageModel.aiImages)
        }
        updateImagesThenCall(sucCall, true) {
        }
    }

    private fun startTimerFromModel(aiImageModel: AiImageModel) {
        // One countdown per batch, taken from the first image's style and patchId only.
        val style = findStyleById(aiImageModel.aiImages?.get(0)?.styleId ?: 0)
        val time = style.totalTime ?: 50
        val id: Any = aiImageModel.aiImages?.get(0)?.patchId ?: 0
        startCountdown(time, "$id")
    }

    fun reset() {
        // Clears the list in place, so the same list object stays shared. recyclerView and adapter
        // are kept; clearAdapter drops the adapter separately.
        aiImages?.clear()
        generateHelper.reset()
        pendingCount = 0
        lifecycleOwner = null
        picView = null
        rewriteHelper.reset()
        imageIndex = 0
        aiPrompt = ""
        _bosImage = ""
        loading = false
        recyclerView?.clearOnScrollListeners()
        ready = false
        request?.dismiss()
        request = null
        timeoutTimer?.cancel()
        cancelAllTimers()
        imageKey = ""
    }

    fun cancelAllTimers() {
        timers.forEach { it.cancel() }
        timers.clear()
    }

    fun requestGenerate(
        context: Context,
        prompt: String?,
        styleId: String?,
        sessionId: String?,
        bosImg: String?,
        extra: String?,
        timeout: Long = 5000L
    ) {
        // The timeout timer starts before the request is created, and the request is kept so reset
        // can dismiss it.
        startTimeout(context, timeout)
        request = requestHelper.createRequest(
            true,
            bosImg.orEmpty(),
            styleId.orEmpty(),
            sessionId.orEmpty(),
            prompt.orEmpty(),
            extra.orEmpty(),
            AiGenerateCallback(context)
        )
    }
}
