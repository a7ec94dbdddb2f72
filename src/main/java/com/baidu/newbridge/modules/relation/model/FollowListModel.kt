/*
 * Exposes the parsed list through getList and decides the end of paging from hasMore.
 */
package com.baidu.newbridge.modules.relation.model

import com.baidu.newbridge.utils.net.AQCBaseListModel

/**
 * A page of the follow or fans list; total is the whole list's size.
 */
class FollowListModel : AQCBaseListModel<FollowItemModel>() {
    var total: Int? = null
    var hasMore: Int? = null
    private var list: List<FollowItemModel>? = null

    override fun getList(): List<FollowItemModel>? = list

    /**
     * Only hasMore == 1 means more pages; 0 or a missing value ends paging.
     */
    override fun isPageLoadAll(): Boolean = hasMore != 1
}
