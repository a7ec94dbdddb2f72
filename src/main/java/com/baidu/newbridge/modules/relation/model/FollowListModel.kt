package com.baidu.newbridge.modules.relation.model

import com.baidu.newbridge.utils.KeepAttr

/**
 * A page of the follow or fans list; total is the whole list's size.
 */
class FollowListModel : KeepAttr {
    var total: Int? = null
    var hasMore: Int? = null
}
