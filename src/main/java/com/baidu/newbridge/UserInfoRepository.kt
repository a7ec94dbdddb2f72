/*
 * Passes user info lookups and saves through to a UserInfoApi that is built once from the given
 * context. No results are cached here; every call and callback goes straight to that api.
 */
package com.baidu.newbridge

import android.content.Context
import com.baidu.newbridge.modules.usercenter.model.UserInfoModel
import com.baidu.newbridge.modules.usercenter.model.UserInfoSaveModel

class UserInfoRepository(private val context: Context) {
    private var userInfoApi: UserInfoApi = UserInfoApi(context)

    fun getUserInfo(uid: String?, callBack: ResponseCallback<UserInfoModel>) {
        userInfoApi.getUserInfo(uid, callBack)
    }

    /**
     * All arguments are forwarded unchanged; gender, extra and the callback may be null.
     */
    fun saveUserInfo(
        uid: Long,
        name: String,
        avatar: String,
        gender: Int?,
        extra: IntArray?,
        callBack: ResponseCallback<UserInfoSaveModel>?
    ) {
        userInfoApi.saveUserInfo(uid, name, avatar, gender, extra, callBack)
    }

    fun saveAvatar(uid: Long, avatar: String, callBack: ResponseCallback<UserInfoSaveModel>?) {
        userInfoApi.saveAvatar(uid, avatar, callBack)
    }

}
