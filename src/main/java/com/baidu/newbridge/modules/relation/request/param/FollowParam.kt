/*
 * Defaults to following when type is not set; yid stays 0 until assigned.
 */
package com.baidu.newbridge.modules.relation.request.param

import com.baidu.newbridge.utils.KeepAttr

/**
 * /capi/v1/user/follow: the user to follow (type 1) or unfollow (type 0).
 */
class FollowParam : KeepAttr {
    var yid: Long = 0
    var type: Int = 1
}
