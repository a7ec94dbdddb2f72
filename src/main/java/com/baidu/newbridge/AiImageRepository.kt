/*
 * Starts AI image generation requests and turns the returned task ids into AiImageModel lists for
 * callers. The constructor registers the UGC protocol, pairing AiImageParam with the aiimage
 * endpoint and the AiImageTaskIdModel response type. A batch call first hands placeholder entries
 * to qt, then sends the request, and AiImageTaskCallback maps the response to task-id entries.
 * pendingCount guards batches: filling placeholders sets it to the batch size, and any non-zero
 * value rejects new batches. Single-image requests bypass the guard.
 */
package com.baidu.newbridge

import com.baidu.crm.okhttp.ProtocolRegistry
import com.baidu.newbridge.modules.ugc.ai.model.AiImage
import com.baidu.newbridge.modules.ugc.ai.model.AiImageModel
import com.baidu.newbridge.modules.ugc.ai.model.AiImageTaskIdModel
import com.baidu.newbridge.modules.ugc.ai.request.param.AiImageParam
import com.baidu.newbridge.utils.net.BaseRequest
import java.util.UUID
import java.util.concurrent.atomic.AtomicInteger

class AiImageRepository : BaseRequest(null) {

    /**
     * A successful hand-off in AiImageTaskCallback leaves this at the batch size, so only a
     * failure path or resetPendingCount lets the next batch through.
     */
    @Volatile
    private var pendingCount = AtomicInteger(0)

    init {
        ProtocolRegistry.addProtocol(
            "UGC",
            AiImageParam::class.java,
            BaseRequest.createUrlModel("/capi/v1/ugc/aiimage"),
            AiImageTaskIdModel::class.java
        )
    }

    fun generate(
        taskCount: Int,
        ay: ResponseCallback<AiImageModel>?,
        qt: (AiImageModel) -> Unit
    ): Boolean{
        // Uses the image, prompt and style currently held by AiImageManager, so those must be set
        // before calling.
        val manager = AiImageManager
        return requestImages(taskCount = taskCount, manager.bosImage, manager.aiImagePrompt, manager.aiType, ay, qt)
    }

    /**
     * Returns false while a batch is pending, without sending anything or calling qt. Otherwise qt
     * receives taskCount placeholders synchronously before the request is sent, and the method
     * returns true.
     */
    fun requestImages(
        taskCount: Int, bosImage: String, aiImagePrompt: String, styleId: Int,
        ay: ResponseCallback<AiImageModel>?,
        qt: (AiImageModel) -> Unit
    ): Boolean {

        val param = AiImageParam()
        // Runs before the pending check, so a rejected call still overwrites the stored
        // parameters.
        AiImageManager.setGenerateParams(bosImage, aiImagePrompt, styleId)
        param.bosImage = bosImage
        param.aiImagePrompt = aiImagePrompt
        param.styleId = styleId.toString()
        param.taskCount = taskCount
        if (pendingCount.get() > 0) {
            return false
        }
        pendingCount.set(0)
        fillPlaceholderImages(taskCount, qt, styleId, bosImage, aiImagePrompt)
        executeRequest(param, false, AiImageTaskCallback(taskCount, ay, this))
        return true
    }

    /**
     * Every placeholder gets state 0, empty image fields and the same patch UUID, which groups one
     * batch. With count 0, qt gets an empty list and the guard stays at 0.
     */
    private fun fillPlaceholderImages(
        count: Int,
        qt: (AiImageModel) -> Unit,
        styleId: Int,
        bosImage: String,
        aiImagePrompt: String
    ){
        pendingCount.set(count)
        val patchUuid = UUID.randomUUID().toString()
        val list = ArrayList<AiImage>()
        repeat(count) {
            val new = AiImage().apply {
                avatar = ""
                bg_image = ""
                state = 0
                this.styleId = styleId
                this.patchId = patchUuid
                this.bosImg = bosImage
                this.prompt = aiImagePrompt
            }
            list.add(new)
        }
        val arg = AiImageModel().apply {
            status = 0
            this.aiImages = list
        }
        qt.invoke(arg)
    }

    /**
     * Sends a one-image request without producing placeholders or touching pendingCount.
     */
    fun requestSingleImage(bosImage: String, aiImagePrompt: String, styleId: Int, ay: ResponseCallback<AiImageModel>?){
        val param = AiImageParam()
        param.bosImage = bosImage
        param.aiImagePrompt = aiImagePrompt
        param.styleId = styleId.toString()
        param.taskCount = 1
        executeRequest(param, false, AiImageSingleCallback(ay))
    }


    class AiImageTaskCallback(
        private val taskCount: Int,
        private val callback: ResponseCallback<AiImageModel>?,
        private val repository: AiImageRepository
    ) : ResponseCallback<AiImageTaskIdModel>() {

        /**
         * sucess actually means nothing was delivered. It stays true when the model, its task-id
         * list or the callback is null, which sends the generic network-error failure (code 10104)
         * and clears the guard. Only the first taskCount ids are kept: taskCount 4 with 6 ids
         * gives 4 entries, and with 2 ids gives 2.
         */
        override fun onSuccess(model: AiImageTaskIdModel?) {
            var sucess = true
            model?.run {
                aiImage?.let {
                    val ay = callback
                    var newArg = ArrayList<AiImage?>()
                    for (taskId in it.take(taskCount)) {
                        val new = AiImage().apply {
                            bg_image = ""
                            avatar = ""
                            this.taskId = taskId
                        }
                        newArg.add(new)
                    }
                    val arg = AiImageModel().apply {
                        status = 0
                        this.aiImages = newArg
                    }
                    if (ay != null) {
                        ay.onSuccess(arg)
                        sucess = false
                    }
                }
            }
            if (sucess){
                callback?.onFail(10104, "网络异常，请稍后重试")
                repository.pendingCount.set(0)
            }
        }

        override fun onFail(i: Int, s: String) {
            callback?.onFail(i, s)
            repository.pendingCount.set(0)
        }
    }

    class AiImageSingleCallback(private val callback: ResponseCallback<AiImageModel>?) : ResponseCallback<AiImageTaskIdModel>() {

        /**
         * Does the same mapping but caps it at one id. Unlike the batch callback, a null callback
         * still counts as delivered here, and the pending guard is never touched.
         */
        override fun onSuccess(model: AiImageTaskIdModel?) {
            var sucess = true
            model?.run {
                aiImage?.let {
                    val ay = callback
                    var newArg = ArrayList<AiImage?>()
                    for (taskId in it.take(1)) {
                        val new = AiImage().apply {
                            bg_image = ""
                            avatar = ""
                            this.taskId = taskId
                        }
                        newArg.add(new)
                    }
                    val arg = AiImageModel().apply {
                        status = 0
                        this.aiImages = newArg
                    }
                    ay?.onSuccess(arg)
                    sucess = false
                }
            }
            if (sucess){
                callback?.onFail(10104, "网络异常，请稍后重试")
            }
        }

        override fun onFail(i: Int, s: String) {
            callback?.onFail(i, s)
        }
    }

    fun resetPendingCount(){
        pendingCount.set(0)
    }

    /**
     * Returns the live counter itself, so callers can change the guard directly.
     */
    fun getPendingCount(): AtomicInteger{
        return pendingCount
    }
}
