/*
 * A plain mutable holder; historyList stays null until something assigns it.
 */
package com.baidu.newbridge

import com.baidu.newbridge.modules.main.main.home.model.history.ChatHistoryModel

/**
 * What the steps of opening a script produce besides the init model: the first history page.
 */
class InitProduceData {
    var historyList: List<ChatHistoryModel>? = null
}
