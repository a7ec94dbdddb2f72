/*
 * Registers five content-preference protocols under one group name and exposes one method per
 * request, all sent through BaseRequest. Each registration pairs a param class with an endpoint
 * URL and a response class. Each method builds the matching param object and passes it to
 * executeRequest or buildRequest. Registration runs in init, so every new instance registers all
 * five again before any of its methods can be called. Two endpoints use Void as their response
 * class, so their callbacks get no model data.
 */
package com.baidu.newbridge

import android.content.Context
import com.baidu.crm.okhttp.ProtocolRegistry
import com.baidu.newbridge.modules.main.main.contentpreference.model.PreferenceListModel
import com.baidu.newbridge.modules.main.main.contentpreference.model.PreferenceSwitchModel
import com.baidu.newbridge.modules.main.main.contentpreference.model.PreferenceSwitchStatusModel
import com.baidu.newbridge.modules.main.main.contentpreference.request.param.PreferenceListParam
import com.baidu.newbridge.modules.main.main.contentpreference.request.param.PreferenceSetParam
import com.baidu.newbridge.modules.main.main.contentpreference.request.param.PreferenceSwitchParam
import com.baidu.newbridge.modules.main.main.contentpreference.request.param.PreferenceSwitchStatusParam
import com.baidu.newbridge.modules.main.main.contentpreference.request.param.SyncPreferenceInfoParam
import com.baidu.newbridge.utils.net.BaseRequest

/**
 * 与内容偏好选择相关网络请求
 */
class PreferenceRequest(private val context: Context?) : BaseRequest(context) {
    /**
     * The param class given here is the same class each method below instantiates. Adding a
     * request means adding both a registration and a method that builds its param.
     */
    init {
        ProtocolRegistry.addProtocol(
            "内容偏好",
            PreferenceListParam::class.java,
            createUrlModel("/capi/v1/client/preferencelist"),
            PreferenceListModel::class.java
        )
        ProtocolRegistry.addProtocol(
            "内容偏好",
            PreferenceSetParam::class.java,
            createUrlModel("/capi/v1/client/setpreferenceinfo"),
            Void::class.java
        )
        ProtocolRegistry.addProtocol(
            "内容偏好",
            PreferenceSwitchParam::class.java,
            createUrlModel("/capi/v1/client/setrecommendswitch"),
            PreferenceSwitchModel::class.java
        )
        ProtocolRegistry.addProtocol(
            "内容偏好",
            PreferenceSwitchStatusParam::class.java,
            createUrlModel("/capi/v1/client/userinfo"),
            PreferenceSwitchStatusModel::class.java
        )
        ProtocolRegistry.addProtocol(
            "内容偏好",
            SyncPreferenceInfoParam::class.java,
            createUrlModel("/capi/v1/client/syncpreferenceinfo"),
            Void::class.java
        )
    }

    /**
     * 获取用户可选择内容列表
     */
    fun fetchPreferenceList(callback: ResponseCallback<PreferenceListModel?>?) {
        // The param is sent empty; this request takes no user input.
        executeRequest(PreferenceListParam(), false, callback)
    }

    /**
     * 提交用户选择内容
     */
    fun submitPreference(sex: Int?, tags: List<Int>?, callback: ResponseCallback<Void>?) {
        val preferenceSetParam = PreferenceSetParam()
        preferenceSetParam.sex = sex
        preferenceSetParam.tags = tags
        // Only this request turns on a JSON body through RequestConfig. The other methods pass a
        // default config or none.
        val config = RequestConfig()
        config.setJsonBody(true)
        executeRequest(preferenceSetParam, config, callback)
    }

    /**
     * 设置个性化推荐开关
     */
    fun setRecommendSwitch(switchStatus: Int?, callback: ResponseCallback<PreferenceSwitchModel>?) {
        val preferenceSwitchParam = PreferenceSwitchParam()
        preferenceSwitchParam.switchStatus = switchStatus
        // A null switchStatus is set on the param unchanged.
        executeRequest(preferenceSwitchParam, callback)
    }

    /**
     * 构建获取用于个性化推荐开关的状态数据请求
     */
    fun buildSwitchStatusRequest(callback: ResponseCallback<PreferenceSwitchStatusModel>?): RequestHandle {
        // Uses the same param and default config that fetchSwitchStatus executes, but returns the
        // RequestHandle from buildRequest instead of executing it here.
        return buildRequest(PreferenceSwitchStatusParam(), RequestConfig(), callback)
    }

    /**
     * 获取用于个性化推荐开关的状态数据
     */
    fun fetchSwitchStatus(callback: ResponseCallback<PreferenceSwitchStatusModel>?) {
        executeRequest(PreferenceSwitchStatusParam(), RequestConfig(), callback)
    }

    /**
     * 同步用户偏好信息到服务端
     */
    fun syncPreferenceInfo(callBack: ResponseCallback<Void>) {
        // Unlike the other methods, the callback here is non-null.
        executeRequest(SyncPreferenceInfoParam(), false, callBack)
    }
}
