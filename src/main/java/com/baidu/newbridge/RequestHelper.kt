package com.baidu.newbridge

import android.content.Context
import com.baidu.newbridge.modules.ugc.ai.model.AiGenerateModel

/**
 * AI help-write for GlobalAiImageGenerateUtil; the values go on to AiGenerateRequester in the
 * order it takes them.
 */
class RequestHelper(context: Context?) {
    private val requester = AiGenerateRequester(context)

    fun createRequest(
        cancelPrevious: Boolean,
        character: String,
        intro: String,
        prologue: String,
        name: String,
        prompt: String,
        callback: ApiCallback<AiGenerateModel>?
    ): AiRequest {
        return AiRequest(requester.request(cancelPrevious, character, intro, prologue, name, prompt, callback))
    }
}
