/*
 * A thin presenter over one FollowRequest built from the given context. requestFollow forwards to
 * it with the target id first and the flag second, and the result goes to the callback.
 */
package com.baidu.newbridge

import android.content.Context
import com.baidu.newbridge.modules.relation.request.FollowRequest

/**
 * The follow button's requests: follow true follows targetYid, false unfollows.
 */
class FollowPresenter(context: Context) {
    private val request = FollowRequest(context)

    fun requestFollow(follow: Boolean, targetYid: Long, callback: ResponseCallback<FollowResult>) {
        request.follow(targetYid, follow, callback)
    }
}
