/*
 * Holds one listed user; relationState stays null when absent, and the list screen writes it back
 * after a follow change.
 */
package com.baidu.newbridge.modules.relation.model

import com.baidu.newbridge.utils.KeepAttr

/**
 * A user of the follow or fans list, with the signed-in user's relation to them (as FollowResult).
 */
class FollowItemModel : KeepAttr {
    var yid: Long = 0
    var name: String? = null
    var avatar: String? = null
    var relationState: Int? = null
    var deleted: Int = 0
}
