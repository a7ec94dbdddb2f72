/*
 * Builds the AI page's two requests and sends them through BaseNetRequest.executeRequest,
 * returning the handle of each. Only help-write requests are remembered, so cancelPrevious can
 * cancel an earlier help-write but never a style list load.
 */
package com.baidu.newbridge

import android.content.Context
import com.baidu.newbridge.modules.ugc.ai.model.AiGenerateModel
import com.baidu.newbridge.modules.ugc.ai.model.ImageStyleListModel
import com.baidu.newbridge.modules.ugc.ai.request.param.AiHelpWriteParam
import com.baidu.newbridge.modules.ugc.ai.request.param.ImageStyleListParam
import com.baidu.newbridge.utils.net.BaseNetRequest

/**
 * Requests of the AI image page: the drawing styles and the AI help-write of the image
 * description.
 */
class AiGenerateRequester(context: Context?) : BaseNetRequest(context) {

    /**
     * Handle of the latest help-write request; it is replaced on every call, whether or not the
     * previous one was cancelled.
     */
    private var lastHandle: RequestHandle? = null

    init {
        // Runs once per requester, before any request of this instance is built.
        ModuleInitializer.initialize()
    }

    /**
     * Help-write of the image description. AiImageManager.startGenerate hands the values on in this
     * order: character setting, intro, prologue, name, then the description written so far. With
     * cancelPrevious a help-write still running is cancelled first.
     */
    fun request(
        cancelPrevious: Boolean,
        character: String,
        intro: String,
        prologue: String,
        name: String,
        prompt: String,
        callback: ResponseCallback<AiGenerateModel>?
    ): RequestHandle {
        // Without cancelPrevious the earlier help-write is left running alongside the new one.
        if (cancelPrevious) {
            lastHandle?.cancel()
        }
        val param = AiHelpWriteParam()
        param.name = name
        param.intro = intro
        param.prologue = prologue
        param.character = character
        param.prompt = prompt
        val handle = executeRequest(param, callback)
        lastHandle = handle
        return handle
    }

    fun requestStyleList(callback: ResponseCallback<ImageStyleListModel?>?): RequestHandle {
        return executeRequest(ImageStyleListParam(), callback)
    }
}
