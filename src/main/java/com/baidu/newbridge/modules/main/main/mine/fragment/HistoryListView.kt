/*
 * Sets up the page with mode 0 and its own empty-list text, and leaves loading to MineBaseView.
 */
package com.baidu.newbridge.modules.main.main.mine.fragment

import android.content.Context

/**
 * The "聊过" page: chat history with the interactive and system notification rows on top.
 */
class HistoryListView(context: Context) : MineBaseView(context, 0) {

    init {
        listView.setEmpty("", "还没有聊过的剧本，快去首页看看吧~")
    }
}
