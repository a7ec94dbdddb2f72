package com.baidu.newbridge

import android.content.Context
import com.baidu.crm.okhttp.ProtocolRegistry
import com.baidu.newbridge.modules.main.main.home.model.history.ChatHistoryModel
import com.baidu.newbridge.modules.main.main.home.model.history.ChatHistoryPageModel
import com.baidu.newbridge.modules.main.main.home.model.init.ScriptInitModel
import com.baidu.newbridge.modules.main.main.home.model.init.SuggestionModel
import com.baidu.newbridge.modules.main.main.home.model.msg.MsgModel
import com.baidu.newbridge.modules.main.main.home.request.param.ChatContinueParam
import com.baidu.newbridge.modules.main.main.home.request.param.ChatHistoryParam
import com.baidu.newbridge.modules.main.main.home.request.param.ChatSendParam
import com.baidu.newbridge.modules.main.main.home.request.param.ScriptInitParam
import com.baidu.newbridge.modules.main.main.home.request.param.SuggestionParam
import com.baidu.newbridge.utils.net.BaseNetRequest

/**
 * Requests of one script's chat: open (init), history pages, send and continue (answered as a
 * stream of MsgModel events), and reply suggestions. Every request is sent as JSON and returns a
 * handle that cancels it.
 */
class ChatRepository(context: Context?) : BaseNetRequest(context) {

    private var agentId: String? = null

    companion object {
        init {
            ProtocolRegistry.addProtocol(
                "剧本",
                ScriptInitParam::class.java,
                BaseNetRequest.createUrlModel("/capi/v1/chat/init"),
                ScriptInitModel::class.java
            )
            ProtocolRegistry.addProtocol(
                "剧本",
                ChatHistoryParam::class.java,
                BaseNetRequest.createUrlModel("/capi/v1/chat/history"),
                ChatHistoryPageModel::class.java
            )
            ProtocolRegistry.addProtocol(
                "剧本",
                ChatSendParam::class.java,
                BaseNetRequest.createUrlModel("/capi/v1/chat/send"),
                MsgModel::class.java
            )
            ProtocolRegistry.addProtocol(
                "剧本",
                ChatContinueParam::class.java,
                BaseNetRequest.createUrlModel("/capi/v1/chat/continue"),
                MsgModel::class.java
            )
            ProtocolRegistry.addProtocol(
                "剧本",
                SuggestionParam::class.java,
                BaseNetRequest.createUrlModel("/capi/v1/chat/suggestion"),
                SuggestionModel::class.java
            )
        }
    }

    fun setAgentId(agentId: String?) {
        this.agentId = agentId
    }

    /**
     * messageId, when set, restarts the chat from that message ("0" from the beginning).
     */
    fun loadScriptInit(
        messageId: String?,
        preview: Boolean,
        callback: ResponseCallback<ScriptInitModel>
    ): RequestHandle {
        val param = ScriptInitParam()
        param.agentId = agentId
        param.messageId = messageId
        param.preview = if (preview) 1 else 0
        return buildRequest(param, jsonConfig(false), callback)
    }

    /**
     * The page before messageId, parsed into list rows (each round's chatModelList); an empty page
     * means there is no older history.
     */
    fun loadHistory(
        threadId: String?,
        messageId: String?,
        preview: Boolean,
        callback: ResponseCallback<MutableList<ChatHistoryModel>>
    ): RequestHandle {
        val param = ChatHistoryParam()
        param.agentId = agentId
        param.threadId = threadId
        param.messageId = messageId
        param.preview = if (preview) 1 else 0
        return buildRequest(param, jsonConfig(false), object : ResponseCallback<ChatHistoryPageModel>() {
            override fun onSuccess(data: ChatHistoryPageModel?) {
                val list: MutableList<ChatHistoryModel> = ArrayList(data?.list ?: emptyList())
                ChatHistoryParser().process(list)
                callback.onSuccess(list)
            }

            override fun onFail(code: Int, msg: String?) {
                callback.onFail(code, msg)
            }
        })
    }

    /**
     * Sends the text with the script's chat context. Each event of the reply reaches onEvent;
     * onSuccess follows when the stream ends.
     */
    fun sendMessage(
        text: String,
        model: ScriptInitModel,
        callback: ResponseCallback<MsgModel>
    ): RequestHandle {
        val param = ChatSendParam()
        param.agentId = model.chatExt?.agentId ?: agentId
        param.threadId = model.threadId
        param.text = text
        param.chatExt = model.chatExt
        return buildRequest(param, jsonConfig(true), callback)
    }

    /**
     * Lets the story go on without a user message; answered like sendMessage.
     */
    fun streamMessages(
        agentId: String?,
        threadId: String?,
        chapterId: String?,
        callback: ResponseCallback<MsgModel>
    ): RequestHandle {
        val param = ChatContinueParam()
        param.agentId = agentId ?: this.agentId
        param.threadId = threadId
        param.chapterId = chapterId
        return buildRequest(param, jsonConfig(true), callback)
    }

    fun loadSuggestion(
        threadId: String?,
        chapterId: String?,
        preview: Boolean,
        callback: ResponseCallback<SuggestionModel>
    ): RequestHandle {
        val param = SuggestionParam()
        param.agentId = agentId
        param.threadId = threadId
        param.chapterId = chapterId
        param.preview = if (preview) 1 else 0
        return buildRequest(param, jsonConfig(false), callback)
    }

    /**
     * A JSON request whose errors are left to the chat page; sse answers with a stream.
     */
    private fun jsonConfig(sse: Boolean): RequestConfig {
        val config = RequestConfig()
        config.setJsonBody(true)
        config.setShowError(false)
        config.isSse = sse
        return config
    }
}
