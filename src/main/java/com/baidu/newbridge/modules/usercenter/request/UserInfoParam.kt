/*
 * yid is a String here, unlike the Long in YidParam and UserInfoSaveParam.
 */
package com.baidu.newbridge.modules.usercenter.request

import com.baidu.newbridge.utils.KeepAttr

/**
 * /capi/v1/user/uinfo: the user's yid, or none for the signed-in user.
 */
class UserInfoParam : KeepAttr {
    var yid: String? = null
}
