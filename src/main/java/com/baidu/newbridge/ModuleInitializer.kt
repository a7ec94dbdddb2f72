/*
 * Registers three mappings under the UGC group on the first initialize call, each from a param
 * class to a path and a model. Later calls return at once, so calling it before every request
 * costs only a locked flag check.
 */
package com.baidu.newbridge

import com.baidu.crm.okhttp.ProtocolRegistry
import com.baidu.newbridge.modules.ugc.ai.model.AiGenerateModel
import com.baidu.newbridge.modules.ugc.ai.model.AiImage
import com.baidu.newbridge.modules.ugc.ai.model.ImageStyleListModel
import com.baidu.newbridge.modules.ugc.ai.request.param.AiHelpWriteParam
import com.baidu.newbridge.modules.ugc.ai.request.param.AiImageTaskParam
import com.baidu.newbridge.modules.ugc.ai.request.param.ImageStyleListParam
import com.baidu.newbridge.utils.net.BaseNetRequest

/**
 * Registers the paths of the AI image module (styles, help-write, task state) once, before the
 * first of its requests is sent.
 */
object ModuleInitializer {
    private var initialized = false

    /**
     * Synchronized on the object, so threads racing on the first call register the mappings only
     * once.
     */
    @Synchronized
    fun initialize() {
        if (initialized) {
            return
        }
        initialized = true
        // Each mapping pairs a param class with its path and the model its response is parsed
        // into, for example AiImageTaskParam to aiimagetask and AiImage.
        ProtocolRegistry.addProtocol(
            "UGC",
            ImageStyleListParam::class.java,
            BaseNetRequest.createUrlModel("/capi/v1/ugc/imagestyle"),
            ImageStyleListModel::class.java
        )
        ProtocolRegistry.addProtocol(
            "UGC",
            AiHelpWriteParam::class.java,
            BaseNetRequest.createUrlModel("/capi/v1/ugc/aihelpwrite"),
            AiGenerateModel::class.java
        )
        ProtocolRegistry.addProtocol(
            "UGC",
            AiImageTaskParam::class.java,
            BaseNetRequest.createUrlModel("/capi/v1/ugc/aiimagetask"),
            AiImage::class.java
        )
    }
}
