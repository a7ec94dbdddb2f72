/*
 * Save request; yid is a primitive Long defaulting to 0, while every other field is nullable and
 * starts null.
 */
package com.baidu.newbridge.modules.usercenter.request

import com.baidu.newbridge.utils.KeepAttr

/**
 * /capi/v1/user/uinfosave. type 1 saves the avatar only; fields left null are not sent.
 */
class UserInfoSaveParam : KeepAttr {
    var yid: Long = 0
    var type: Int? = null
    var name: String? = null
    var avatar: String? = null
    var sex: Int? = null
    var tags: IntArray? = null
}
