/*
 * With nothing set, these defaults ask for the first page of follows, latest first.
 */
package com.baidu.newbridge.modules.relation.request.param

import com.baidu.newbridge.utils.KeepAttr

/**
 * /capi/v1/user/followlist: page pn of the signed-in user's follows (type 0) or fans (type 1),
 * latest first (order 1) or earliest first (order 0).
 */
class FollowListParam : KeepAttr {
    var type: Int = 0
    var order: Int = 1
    var pn: Int = 1
}
