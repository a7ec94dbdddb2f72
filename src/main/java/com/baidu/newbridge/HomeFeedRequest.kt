/*
 * Registers two endpoint protocols in init and builds their params. requestHomeFeed sends the
 * agent id, optional strategy, teenage flag, and a JSON list of show times for at most the last
 * ten feed items; requestSignPrivacy sends an empty SignPrivacyParam with no callback.
 */
package com.baidu.newbridge

import android.content.Context
import android.text.TextUtils
import com.baidu.newbridge.modules.main.main.home.model.list.ScriptListItemModel
import com.baidu.newbridge.modules.main.main.home.model.list.ScriptListModel
import com.baidu.newbridge.modules.main.main.home.model.list.TimeModel
import com.baidu.newbridge.modules.main.main.home.request.params.ScriptListParam
import com.baidu.newbridge.modules.main.main.home.request.params.SignPrivacyParam
import com.baidu.newbridge.utils.net.BaseNetRequest

class HomeFeedRequest(context: Context) : BaseNetRequest(context) {
    fun requestHomeFeed(
        usedStrategy: String?,
        agentId: String?,
        dataList: List<ScriptListItemModel>,
        isTeenageMode: Boolean,
        callback: ResponseCallback<ScriptListModel?>?
    ): RequestHandle {
        val param = ScriptListParam()
        param.agentId = agentId
        // A null or empty strategy leaves param.base at its default.
        if (!TextUtils.isEmpty(usedStrategy)) {
            param.base = usedStrategy
        }
        param.teenageMode = if (isTeenageMode) 1 else 0
        // Window start: with 25 items it is 15, covering indices 15 to 24; with 4 items the -6 is
        // clamped to 0, covering all four.
        var startIndex = dataList.size - 10
        if (startIndex < 0) {
            startIndex = 0
        }
        val timeModelLists = ArrayList<TimeModel>()
        var i = startIndex
        while (i < dataList.size) {
            val timeModel = TimeModel()
            timeModel.agentId = dataList[i].agentId
            timeModel.showTime = dataList[i].showTime
            if (TextUtils.isEmpty(timeModel.showTime)) {
                // Missing show times are filled with the current Unix time in seconds.
                timeModel.showTime = (System.currentTimeMillis() / 1000).toString()
            }
            timeModelLists.add(timeModel)
            ++i
        }
        param.showInfo = JsonConverter.toJson(timeModelLists)
        return executeRequest(param, callback)
    }

    fun requestSignPrivacy() {
        executeRequest(SignPrivacyParam(), false, null)
    }

    /**
     * Binds each param class to its path and response model; both share the same label.
     */
    init {
        // 脚本推荐列表
        addProtocol(
            "首页",
            ScriptListParam::class.java,
            createUrlModel("/capi/v1/client/homefeed"),
            ScriptListModel::class.java
        )
        addProtocol(
            "首页",
            SignPrivacyParam::class.java,
            createUrlModel("/capi/v1/client/signprivacy"),
            Void::class.java
        )
    }
}
