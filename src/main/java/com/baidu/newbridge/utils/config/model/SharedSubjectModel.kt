package com.baidu.newbridge.utils.config.model

import com.baidu.newbridge.utils.KeepAttr

/**
 * 分享到小红书的话题文案，多个话题以"、"分隔
 */
class SharedSubjectModel : KeepAttr {
    /**
     * 角色内容的话题
     */
    var redNoteText: String? = null

    /**
     * 故事（剧场）内容的话题
     */
    var redNoteTheaterText: String? = null

    /**
     * 已通关内容的话题
     */
    var completedText: String? = null
}
