package com.baidu.newbridge.modules.ugc.ai.util

import android.content.Context
import com.baidu.newbridge.ApiCallback
import com.baidu.newbridge.modules.ugc.ai.model.AiGenerateModel

class AiGenerateCallback(private val context: Context) : ApiCallback<AiGenerateModel>() {

    override fun onSuccess(data: AiGenerateModel?) {
        GlobalAiImageGenerateUtil.instance.generateModel?.onSuccess(data)
        GlobalAiImageGenerateUtil.instance.aiPrompt = data?.aiImagePrompt ?: ""
        // Progress is posted as 100 before the timeout timer is cancelled, so the final value
        // reported is the completed one.
        GlobalAiImageGenerateUtil.instance.postAppValue(context,100)
        GlobalAiImageGenerateUtil.instance.timeoutTimer?.cancel()
        // The request is released and cleared on both success and failure, so a later generation
        // starts from a null request.
        GlobalAiImageGenerateUtil.instance.request?.release()
        GlobalAiImageGenerateUtil.instance.request = null
    }

    override fun onFail(code: Int, msg: String?) {
        GlobalAiImageGenerateUtil.instance.generateModel?.onFail(code, msg)
        GlobalAiImageGenerateUtil.instance.postAppValue(context,-1)
        GlobalAiImageGenerateUtil.instance.request?.release()
        GlobalAiImageGenerateUtil.instance.request = null
    }
}
