/*
 * Registers the user info fetch and save endpoints once, when the companion object is initialised,
 * and wraps them in three calls. getUserInfo sends an optional yid. saveAvatar and saveUserInfo
 * both send a UserInfoSaveParam: one sets type 1 and only the avatar, the other sends name, avatar
 * and the optional sex and tags. Both save calls use a RequestConfig that shows loading, hides
 * errors and sets isChangedUnionUrl to false.
 */
package com.baidu.newbridge

import android.content.Context
import com.baidu.crm.okhttp.BaseRequest
import com.baidu.newbridge.modules.usercenter.model.UserInfoModel
import com.baidu.newbridge.modules.usercenter.model.UserInfoSaveModel
import com.baidu.newbridge.modules.usercenter.request.UserInfoParam
import com.baidu.newbridge.modules.usercenter.request.UserInfoSaveParam
import com.baidu.newbridge.utils.net.BaseNetRequest

class UserInfoApi(context: Context) : BaseNetRequest(context) {

    companion object {
        /**
         * Because this sits in the companion object, registration happens once per process rather
         * than once per instance.
         */
        init {
            BaseRequest.addProtocol("我的", UserInfoParam::class.java,
                    BaseNetRequest.createUrlModel("/capi/v1/user/uinfo"),
                    UserInfoModel::class.java)
            BaseRequest.addProtocol("我的", UserInfoSaveParam::class.java,
                BaseNetRequest.createUrlModel("/capi/v1/user/uinfosave"),
                UserInfoSaveModel::class.java)
        }
    }

    fun getUserInfo(yid: String?, response: ResponseCallback<UserInfoModel>) {
        val param = UserInfoParam()
        // yid is set only when it is non-null, so a null leaves the param's default.
        yid?.let {
            param.yid = yid
        }
        executeRequest(param, false, response)
    }

    fun saveAvatar(yid: Long, avatar: String, response: ResponseCallback<UserInfoSaveModel>?) {
        val param = UserInfoSaveParam()
        param.yid = yid
        // saveUserInfo never sets type; this value is what marks the request as an avatar-only
        // save.
        param.type = 1
        param.avatar = avatar
        val config = RequestConfig().apply {
            showLoading = true
            isShowErrors = false
            isChangedUnionUrl = false
        }
        executeRequest(param, config, response)
    }

    fun saveUserInfo(
        yid: Long,
        name: String,
        avatar: String,
        sex: Int?,
        tags: IntArray?,
        response: ResponseCallback<UserInfoSaveModel>?
    ) {
        val param = UserInfoSaveParam()
        param.yid = yid
        param.name = name
        param.avatar = avatar
        // sex and tags are copied only when given, so a null keeps whatever the param holds by
        // default.
        sex?.let {
            param.sex = sex
        }
        tags?.let {
            param.tags = tags
        }
        val config = RequestConfig().apply {
            showLoading = true
            isShowErrors = false
            isChangedUnionUrl = false
        }
        executeRequest(param, config, response)
    }

}
