package com.baidu.newbridge

import android.content.Context
import com.baidu.newbridge.modules.ugc.ai.model.AiImage
import com.baidu.newbridge.modules.ugc.ai.model.aIcharacter.AiStyle
import com.baidu.newbridge.modules.ugc.ai.util.GlobalAiImageGenerateUtil

/**
 * Task polling for GlobalAiImageGenerateUtil's images; updateModelList marks a single regenerated
 * image.
 */
class RewriteHelper : TaskRepository() {

    fun requestTask(taskId: String, styleId: Int, context: Context, updateModelList: Boolean) {
        retry(taskId, styleId, context, updateModelList)
    }

    override fun images(): List<AiImage>? = GlobalAiImageGenerateUtil.aiImages

    override fun findStyle(styleId: Int): AiStyle = GlobalAiImageGenerateUtil.findStyleById(styleId)

    override fun refreshList() {
        GlobalAiImageGenerateUtil.adapter?.setData(GlobalAiImageGenerateUtil.aiImages)
        GlobalAiImageGenerateUtil.adapter?.notifyDataSetChanged()
    }

    override fun releasePending(allDone: Boolean) {
        val pending = GlobalAiImageGenerateUtil.generateHelper.repository.getPendingCount()
        if (allDone || pending.decrementAndGet() < 0) {
            pending.set(0)
        }
        GlobalAiImageGenerateUtil.pendingCount = pending.get()
    }
}
