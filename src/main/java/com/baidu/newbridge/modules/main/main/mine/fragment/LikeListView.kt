/*
 * Sets up the page with mode 1 and its own empty-list text.
 */
package com.baidu.newbridge.modules.main.main.mine.fragment

import android.content.Context

/**
 * The "赞过" page: the scripts the user liked.
 */
class LikeListView(context: Context) : MineBaseView(context, 1) {

    init {
        listView.setEmpty("", "还没有赞过的剧本~")
    }
}
