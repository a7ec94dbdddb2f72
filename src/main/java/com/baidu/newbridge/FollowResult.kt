/*
 * relationState is nullable and stays null when the reply carries no value.
 */
package com.baidu.newbridge

import com.baidu.newbridge.utils.KeepAttr

/**
 * The relation after a follow or unfollow: 0 not following, 1 following, 2 following each other,
 * 3 followed by the other user only.
 */
class FollowResult : KeepAttr {
    var relationState: Int? = null
}
