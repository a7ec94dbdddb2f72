package com.baidu.newbridge.modules.usercenter.model

import com.baidu.newbridge.modules.main.main.contentpreference.model.PreferenceListItemModel
import com.baidu.newbridge.utils.KeepAttr
import java.io.Serializable

/**
 * The profile from /capi/v1/user/uinfo. The avatar change limit: avatarLimit changes every
 * avatarPeriod days, avatarChangesLeft left until avatarNextTime (seconds). banToast set means
 * editing is banned; auditStatus 1 means a change is under review. Equality is by value, so the
 * edit page can tell an edited copy from the loaded one.
 */
data class UserInfoModel(
    var yid: Long = 0,
    var name: String? = null,
    var avatar: String? = null,
    var sexInfo: MutableList<PreferenceListItemModel> = ArrayList(),
    var tagInfo: MutableList<PreferenceListItemModel> = ArrayList(),
    var banToast: String? = null,
    var auditStatus: Int? = null,
    var riskLevel: Int? = null,
    var spamInfo: List<SpamInfoModel>? = null,
    var avatarChangesLeft: Int? = null,
    var nameChangesLeft: Int? = null,
    var avatarNextTime: Long = 0,
    var avatarPeriod: Int? = null,
    var avatarLimit: Int? = null
) : KeepAttr, Serializable
