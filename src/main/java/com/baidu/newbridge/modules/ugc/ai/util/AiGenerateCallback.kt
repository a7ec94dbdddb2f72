/*
 * Relays an AI generate result into GlobalAiImageGenerateUtil: the registered generateModelCall
 * hears it first, then shared state is updated, and either outcome releases and clears the pending
 * request.
 */
package com.baidu.newbridge.modules.ugc.ai.util

import android.content.Context
import com.baidu.newbridge.ApiCallback
import com.baidu.newbridge.modules.ugc.ai.model.AiGenerateModel

class AiGenerateCallback(private val context: Context) : ApiCallback<AiGenerateModel>() {

    override fun onSuccess(data: AiGenerateModel?) {
        GlobalAiImageGenerateUtil.generateModelCall?.onSuccess(data)
        // A null model or prompt stores an empty string rather than keeping the previous prompt.
        GlobalAiImageGenerateUtil.aiPrompt = data?.aiImagePrompt ?: ""
        GlobalAiImageGenerateUtil.postAppValue(context,100)
        GlobalAiImageGenerateUtil.timeoutTimer?.cancel()
        GlobalAiImageGenerateUtil.request?.release()
        GlobalAiImageGenerateUtil.request = null
    }

    override fun onFail(code: Int, msg: String?) {
        GlobalAiImageGenerateUtil.generateModelCall?.onFail(code, msg)
        GlobalAiImageGenerateUtil.postAppValue(context,-1)
        GlobalAiImageGenerateUtil.request?.release()
        GlobalAiImageGenerateUtil.request = null
    }
}
