/*
 * Registers two protocols under one name when the class is first loaded, one per param class;
 * ProtocolInterceptor looks these up when a request runs. Both calls fill a param, send it as a
 * JSON body without the error toast, and return the handle so the caller can cancel.
 */
package com.baidu.newbridge

import android.content.Context
import com.baidu.crm.okhttp.ProtocolRegistry
import com.baidu.newbridge.modules.main.main.home.model.rewrite.RephraseModel
import com.baidu.newbridge.modules.main.main.home.model.rewrite.RewriteModel
import com.baidu.newbridge.modules.main.main.home.request.param.RephraseParam
import com.baidu.newbridge.modules.main.main.home.request.param.RewriteParam
import com.baidu.newbridge.utils.net.BaseNetRequest

/**
 * Rewriting a role's message: the AI helper's rephrase, and the rewrite that replaces the message
 * with the user's text.
 */
class RewriteApi(context: Context?) : BaseNetRequest(context) {

    companion object {
        /**
         * Kept in a companion init, so registration runs once, before the first instance sends
         * anything.
         */
        init {
            ProtocolRegistry.addProtocol(
                "改写",
                RephraseParam::class.java,
                BaseNetRequest.createUrlModel("/capi/v1/chat/rephrase"),
                RephraseModel::class.java
            )
            ProtocolRegistry.addProtocol(
                "改写",
                RewriteParam::class.java,
                BaseNetRequest.createUrlModel("/capi/v1/chat/rewrite"),
                RewriteModel::class.java
            )
        }
    }

    /**
     * history holds the texts given so far (the original last), which the new text must differ
     * from.
     */
    fun rephrase(
        history: Array<String>,
        roleId: String,
        threadId: String,
        agentId: String,
        chapterId: String,
        callback: ResponseCallback<RephraseModel?>
    ): RequestHandle {
        val param = RephraseParam()
        param.history = history
        param.roleId = roleId
        param.threadId = threadId
        param.agentId = agentId
        param.chapterId = chapterId
        // Failures reach only the callback, since jsonConfig turns the error toast off.
        return executeRequest(param, jsonConfig(), callback)
    }

    fun rewrite(
        text: String,
        msgId: String,
        threadId: String,
        callback: ResponseCallback<RewriteModel?>
    ): RequestHandle {
        val param = RewriteParam()
        param.text = text
        param.msgId = msgId
        param.threadId = threadId
        return executeRequest(param, jsonConfig(), callback)
    }

    /**
     * Sets the JSON Content-Type through setJsonBody and turns the error toast off; everything
     * else keeps RequestConfig's defaults.
     */
    private fun jsonConfig(): RequestConfig {
        val config = RequestConfig()
        config.setJsonBody(true)
        config.setShowError(false)
        return config
    }
}
