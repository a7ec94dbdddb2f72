package com.baidu.newbridge.modules.square.fragement

import com.baidu.newbridge.modules.square.model.tab.TabAgentItem
import com.baidu.yuexia.R

/**
 * Large picture cards of a square section.
 */
class LargePicAdapter(list: List<TabAgentItem>, topicId: String, onItemClick: (Int) -> Unit) :
    PicAdapter(list, topicId, R.layout.item_square_large_pic, onItemClick)
