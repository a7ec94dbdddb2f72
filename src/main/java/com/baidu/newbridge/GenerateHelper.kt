package com.baidu.newbridge

import com.baidu.newbridge.modules.ugc.ai.model.AiImageModel
import com.baidu.newbridge.modules.ugc.ai.util.GlobalAiImageGenerateUtil

/**
 * Image batches for GlobalAiImageGenerateUtil, sent through its own AiImageRepository with the
 * description, style and reference image that the util holds.
 */
class GenerateHelper {
    val repository = AiImageRepository()

    /**
     * Returns false while an earlier batch is still pending.
     */
    fun generate(total: Int, callback: ApiCallback<AiImageModel>?, placeholders: (AiImageModel) -> Unit): Boolean {
        return repository.requestImages(
            total,
            GlobalAiImageGenerateUtil.bosImage,
            GlobalAiImageGenerateUtil.aiPrompt,
            GlobalAiImageGenerateUtil.imageIndex,
            callback,
            placeholders
        )
    }

    fun generatePatch(bosImg: String, prompt: String, styleId: Int, callback: ApiCallback<AiImageModel>?) {
        repository.requestSingleImage(bosImg, prompt, styleId, callback)
    }

    fun reset() {
        repository.resetPendingCount()
    }
}
