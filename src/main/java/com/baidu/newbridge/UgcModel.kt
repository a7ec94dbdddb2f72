/*
 * Registers five creation page requests in the companion's init, which runs with the class's
 * static setup before any instance exists. Each method fills or forwards a param whose class
 * selects its registered path and response model, and returns the handle so the caller can cancel
 * the request. Saving, publishing and updating send a JSON body; AI writing and draft loading use
 * the default encoding.
 */
package com.baidu.newbridge

import android.content.Context
import com.baidu.crm.okhttp.ProtocolRegistry
import com.baidu.newbridge.modules.ugc.create.model.AiGenerateModel
import com.baidu.newbridge.modules.ugc.create.model.UGCDraftModel
import com.baidu.newbridge.modules.ugc.create.model.UGCPublishModel
import com.baidu.newbridge.modules.ugc.create.model.UGCUpdateModel
import com.baidu.newbridge.modules.ugc.create.request.param.UGCAiGenerateParam
import com.baidu.newbridge.modules.ugc.create.request.param.UGCCreateParam
import com.baidu.newbridge.modules.ugc.create.request.param.UGCDraftParam
import com.baidu.newbridge.modules.ugc.create.request.param.UGCPublishParam
import com.baidu.newbridge.modules.ugc.create.request.param.UGCUpdateParam
import com.baidu.newbridge.utils.net.BaseNetRequest

/**
 * Requests of the creation page: AI writing of a field, saving, loading and updating a draft, and
 * publishing.
 */
class UgcModel(context: Context?) : BaseNetRequest(context) {

    companion object {
        init {
            // Every request is registered under the same UGC group and told apart by its path and
            // param class.
            ProtocolRegistry.addProtocol(
                "UGC",
                UGCAiGenerateParam::class.java,
                BaseNetRequest.createUrlModel("/capi/v1/ugc/aigenerate"),
                AiGenerateModel::class.java
            )
            // Create has no response model, so its callback only learns success or failure.
            ProtocolRegistry.addProtocol(
                "UGC",
                UGCCreateParam::class.java,
                BaseNetRequest.createUrlModel("/capi/v1/ugc/create"),
                Void::class.java
            )
            ProtocolRegistry.addProtocol(
                "UGC",
                UGCDraftParam::class.java,
                BaseNetRequest.createUrlModel("/capi/v1/ugc/draft"),
                UGCDraftModel::class.java
            )
            ProtocolRegistry.addProtocol(
                "UGC",
                UGCPublishParam::class.java,
                BaseNetRequest.createUrlModel("/capi/v1/ugc/publish"),
                UGCPublishModel::class.java
            )
            ProtocolRegistry.addProtocol(
                "UGC",
                UGCUpdateParam::class.java,
                BaseNetRequest.createUrlModel("/capi/v1/ugc/update"),
                UGCUpdateModel::class.java
            )
        }
    }

    /**
     * Only type is required; every other field may be null and is copied into the param unchanged.
     */
    fun generateAi(
        type: String,
        prompt: String?,
        style: String?,
        size: String?,
        ratio: String?,
        extra: String?,
        callback: ResponseCallback<AiGenerateModel>
    ): RequestHandle {
        val param = UGCAiGenerateParam()
        param.type = type
        param.prompt = prompt
        param.style = style
        param.size = size
        param.ratio = ratio
        param.extra = extra
        return executeRequest(param, callback)
    }

    /**
     * Saving a draft reuses the create param, sent as JSON.
     */
    fun saveDraft(param: UGCCreateParam, callback: ResponseCallback<Void?>): RequestHandle {
        return executeRequest(param, jsonBody(), callback)
    }

    fun loadDraft(draftId: Long, callback: ResponseCallback<UGCDraftModel?>): RequestHandle {
        val param = UGCDraftParam()
        // The draft id is sent in the param's agentId field.
        param.agentId = draftId
        return executeRequest(param, callback)
    }

    fun publish(param: UGCPublishParam, callback: ResponseCallback<UGCPublishModel?>): RequestHandle {
        return executeRequest(param, jsonBody(), callback)
    }

    fun updateDraft(param: UGCUpdateParam, callback: ResponseCallback<UGCUpdateModel?>): RequestHandle {
        return executeRequest(param, jsonBody(), callback)
    }

    /**
     * The character's fields go as JSON, which keeps the voice an object (a form would flatten it).
     */
    private fun jsonBody(): RequestConfig = RequestConfig().apply { setJsonBody(true) }
}
