/*
 * Registers the request parameter classes of the "我的" group with ProtocolRegistry, pairing each
 * one with a server path built by createUrlModel and with a response model class, and offers one
 * method per request. Each method fills a parameter object of a registered class and hands it to
 * buildRequest or executeRequest, inherited from BaseNetRequest, sometimes with a RequestConfig or
 * a boolean flag. The registrations sit in the companion init, which runs once when the class is
 * initialized, before any instance exists, so they are in place before the first call.
 */
package com.baidu.newbridge

import android.content.Context
import com.baidu.crm.okhttp.ProtocolRegistry
import com.baidu.newbridge.modules.main.main.mine.model.ChatHistoryListModel
import com.baidu.newbridge.modules.main.main.mine.model.LikeListModel
import com.baidu.newbridge.modules.main.main.mine.model.MineNumModel
import com.baidu.newbridge.modules.main.main.mine.model.PreviewCheckModel
import com.baidu.newbridge.modules.main.main.mine.model.WorksDeleteModel
import com.baidu.newbridge.modules.main.main.mine.model.WorksListModel
import com.baidu.newbridge.modules.main.main.mine.request.param.ChatHistoryListParam
import com.baidu.newbridge.modules.main.main.mine.request.param.ChatHistoryRemoveParam
import com.baidu.newbridge.modules.main.main.mine.request.param.LikeListParam
import com.baidu.newbridge.modules.main.main.mine.request.param.LikeParam
import com.baidu.newbridge.modules.main.main.mine.request.param.MineNumParam
import com.baidu.newbridge.modules.main.main.mine.request.param.MsgReadParam
import com.baidu.newbridge.modules.main.main.mine.request.param.WorksCheckParam
import com.baidu.newbridge.modules.main.main.mine.request.param.WorksDeleteParam
import com.baidu.newbridge.modules.main.main.mine.request.param.WorksListParam
import com.baidu.newbridge.modules.main.main.mine.request.param.WorksTopParam
import com.baidu.newbridge.utils.net.BaseNetRequest

class MineNumRequest(context: Context?) : BaseNetRequest(context) {

    companion object {
        /**
         * All ten registrations share the "我的" label, and each parameter class is registered
         * exactly once.
         */
        init {
            ProtocolRegistry.addProtocol(
                "我的",
                ChatHistoryListParam::class.java,
                BaseNetRequest.createUrlModel("/capi/v2/client/historylist"),
                ChatHistoryListModel::class.java
            )
            // Void as the model class pairs this path with ResponseCallback<Void?> callers, whose
            // data can only be null; the like, msgread and top paths are set up the same way.
            ProtocolRegistry.addProtocol(
                "我的",
                ChatHistoryRemoveParam::class.java,
                BaseNetRequest.createUrlModel("/capi/v1/client/removehistory"),
                Void::class.java
            )
            ProtocolRegistry.addProtocol(
                "我的",
                LikeListParam::class.java,
                BaseNetRequest.createUrlModel("/capi/v1/client/likelist"),
                LikeListModel::class.java
            )
            ProtocolRegistry.addProtocol(
                "我的",
                LikeParam::class.java,
                BaseNetRequest.createUrlModel("/capi/v1/client/like"),
                Void::class.java
            )
            ProtocolRegistry.addProtocol(
                "我的",
                WorksListParam::class.java,
                BaseNetRequest.createUrlModel("/capi/v1/ugc/creationlist"),
                WorksListModel::class.java
            )
            ProtocolRegistry.addProtocol(
                "我的",
                MineNumParam::class.java,
                BaseNetRequest.createUrlModel("/capi/v1/client/myhome"),
                MineNumModel::class.java
            )
            ProtocolRegistry.addProtocol(
                "我的",
                WorksCheckParam::class.java,
                BaseNetRequest.createUrlModel("/capi/v1/ugc/previewcheck"),
                PreviewCheckModel::class.java
            )
            ProtocolRegistry.addProtocol(
                "我的",
                MsgReadParam::class.java,
                BaseNetRequest.createUrlModel("/capi/v1/client/msgread"),
                Void::class.java
            )
            ProtocolRegistry.addProtocol(
                "我的",
                WorksDeleteParam::class.java,
                BaseNetRequest.createUrlModel("/capi/v1/ugc/delete"),
                WorksDeleteModel::class.java
            )
            ProtocolRegistry.addProtocol(
                "我的",
                WorksTopParam::class.java,
                BaseNetRequest.createUrlModel("/capi/v1/client/top"),
                Void::class.java
            )
        }
    }

    /**
     * Unlike queryChatHistory, this sends with useCache on and returns the RequestHandle from
     * buildRequest to the caller. topHasMore counts as true only when it equals 1, so 0, 2 or -1
     * all send false.
     */
    fun getChatHistory(
        base: String?,
        topHasMore: Int,
        responseCallback: ResponseCallback<ChatHistoryListModel?>?
    ): RequestHandle {
        val param = ChatHistoryListParam()
        param.setBase(base)
        if (topHasMore == 1) {
            param.setTopHasMore(true)
        } else {
            param.setTopHasMore(false)
        }
        val config = RequestConfig()
        config.useCache = true
        return buildRequest(param, config, responseCallback)
    }

    /**
     * Arguments are set as given, nulls included. The config asks for cache-first yet sets
     * useCache off, and it sets showError to false.
     */
    fun deleteWorks(
        agentId: String?,
        type: Int?,
        latestDraft: Int?,
        responseCallback: ResponseCallback<WorksDeleteModel?>?
    ) {
        val param = WorksDeleteParam()
        param.setAgentId(agentId)
        param.setType(type)
        param.setLatestDraft(latestDraft)
        val config = RequestConfig()
        config.setCacheFirst(true)
        config.setShowError(false)
        config.useCache = false
        executeRequest(param, config, responseCallback)
    }

    /**
     * Builds the same parameter as getChatHistory but sends it through executeRequest with no
     * RequestConfig and returns nothing, so the caller gets no handle for the request.
     */
    fun queryChatHistory(
        base: String?,
        topHasMore: Int,
        responseCallback: ResponseCallback<ChatHistoryListModel?>?
    ) {
        val param = ChatHistoryListParam()
        param.setBase(base)
        if (topHasMore == 1) {
            param.setTopHasMore(true)
        } else {
            param.setTopHasMore(false)
        }
        executeRequest(param, responseCallback)
    }

    /**
     * agentId passes through CountFormatter.toAgentId before it is set, as in removeChatHistory,
     * while other methods set it raw. showLoading defaults to true, so Kotlin callers that leave
     * it out send true in the flag slot that getLikeList and others fill with false.
     */
    fun sendLike(
        agentId: String?,
        timestamp: Long?,
        type: Int?,
        responseCallback: ResponseCallback<Void?>?,
        showLoading: Boolean = true
    ) {
        val param = LikeParam()
        param.setAgentId(CountFormatter.toAgentId(agentId))
        param.setTimestamp(timestamp)
        param.setType(type)
        executeRequest(param, showLoading, responseCallback)
    }

    /**
     * base and rn are forwarded as strings without checks, and the request is sent with the flag
     * false.
     */
    fun getLikeList(
        base: String?,
        rn: String?,
        responseCallback: ResponseCallback<LikeListModel?>?
    ) {
        val param = LikeListParam()
        param.setBase(base)
        param.setRn(rn)
        executeRequest(param, false, responseCallback)
    }

    /**
     * No callback is passed, so the result never reaches the caller; the cast gives the null a
     * type so the call resolves to the executeRequest overload that takes a flag and a callback.
     */
    fun markMsgRead(agentId: Long?) {
        val param = MsgReadParam()
        param.setAgentId(agentId)
        executeRequest(param, false, null as ResponseCallback<*>?)
    }

    fun removeChatHistory(agentId: String?, responseCallback: ResponseCallback<Void?>?) {
        val param = ChatHistoryRemoveParam()
        param.setAgentId(CountFormatter.toAgentId(agentId))
        executeRequest(param, responseCallback)
    }

    /**
     * Uses the same cache-first and showError-off settings as deleteWorks but leaves useCache at
     * its RequestConfig default; agentId is a non-null Long here, unlike the Strings taken
     * elsewhere.
     */
    fun checkPreview(agentId: Long, responseCallback: ResponseCallback<PreviewCheckModel?>?) {
        val param = WorksCheckParam()
        param.setAgentId(agentId)
        val config = RequestConfig()
        config.setCacheFirst(true)
        config.setShowError(false)
        executeRequest(param, config, responseCallback)
    }

    fun getMineNum(yid: Long, type: Int, responseCallback: ResponseCallback<MineNumModel?>?) {
        val param = MineNumParam()
        param.yid = yid
        param.type = type
        executeRequest(param, false, responseCallback)
    }

    /**
     * Sends a WorksTopParam with type 2, and operator is 1 when isTop is true and 0 otherwise;
     * setWorksTopSecondary differs only in sending type 1.
     */
    fun setWorksTopPrimary(
        isTop: Boolean,
        agentId: String?,
        responseCallback: ResponseCallback<Void?>?
    ) {
        val param = WorksTopParam()
        param.setAgentId(agentId)
        param.setType(2)
        if (isTop) {
            param.setOperator(1)
        } else {
            param.setOperator(0)
        }
        executeRequest(param, false, responseCallback)
    }

    fun setWorksTopSecondary(
        isTop: Boolean,
        agentId: String?,
        responseCallback: ResponseCallback<Void?>?
    ) {
        val param = WorksTopParam()
        param.setAgentId(agentId)
        param.setType(1)
        if (isTop) {
            param.setOperator(1)
        } else {
            param.setOperator(0)
        }
        executeRequest(param, false, responseCallback)
    }

    /**
     * A null yid skips setYid, so the parameter keeps whatever yid WorksListParam starts with;
     * type and base are always set, and topHasMore maps to true only for exactly 1.
     */
    fun getWorksList(
        yid: Long?,
        type: Int,
        base: String?,
        topHasMore: Int,
        responseCallback: ResponseCallback<WorksListModel?>?
    ) {
        val param = WorksListParam()
        param.setType(type)
        param.setBase(base)
        if (yid != null) {
            param.setYid(yid)
        }
        if (topHasMore == 1) {
            param.setTopHasMore(true)
        } else {
            param.setTopHasMore(false)
        }
        executeRequest(param, false, responseCallback)
    }
}
