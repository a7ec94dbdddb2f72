package com.baidu.newbridge

/**
 * 关注关系变化事件：targetId 为被关注用户，relationState 为新的关注状态
 */
class FollowEvent(val targetId: Long, val relationState: Int) {
    /**
     * 与 relationState 相同
     */
    val followStatus: Int
        get() = relationState
}
