/*
 * Registers two protocols, each pairing a param class with a path and a result class. follow and
 * getFollowList then fill one of those param classes and hand it to executeRequest together with
 * the callback. The param classes registered here are exactly the ones these methods send.
 */
package com.baidu.newbridge.modules.relation.request

import android.content.Context
import com.baidu.crm.okhttp.ProtocolRegistry
import com.baidu.newbridge.FollowResult
import com.baidu.newbridge.ResponseCallback
import com.baidu.newbridge.modules.relation.model.FollowListModel
import com.baidu.newbridge.modules.relation.request.param.FollowListParam
import com.baidu.newbridge.modules.relation.request.param.FollowParam
import com.baidu.newbridge.utils.net.BaseNetRequest

/**
 * Follows and unfollows users, and lists the signed-in user's follows and fans.
 */
class FollowRequest(context: Context?) : BaseNetRequest(context) {

    companion object {
        /**
         * A companion's init runs when the class is initialised, so both registrations exist
         * before the first request from any instance.
         */
        init {
            ProtocolRegistry.addProtocol(
                "关注",
                FollowParam::class.java,
                BaseNetRequest.createUrlModel("/capi/v1/user/follow"),
                FollowResult::class.java
            )
            ProtocolRegistry.addProtocol(
                "关注",
                FollowListParam::class.java,
                BaseNetRequest.createUrlModel("/capi/v1/user/followlist"),
                FollowListModel::class.java
            )
        }
    }

    fun follow(yid: Long, follow: Boolean, callback: ResponseCallback<FollowResult>?) {
        val param = FollowParam()
        param.yid = yid
        // follow = false sends type 0; true sends 1.
        param.type = if (follow) 1 else 0
        executeRequest(param, false, callback)
    }

    fun getFollowList(fans: Boolean, latestFirst: Boolean, page: Int, callback: ResponseCallback<FollowListModel>?) {
        val param = FollowListParam()
        param.type = if (fans) 1 else 0
        param.order = if (latestFirst) 1 else 0
        // For example, the fans list, latest first, page 2 sends type 1, order 1 and pn 2.
        param.pn = page
        executeRequest(param, callback)
    }
}
