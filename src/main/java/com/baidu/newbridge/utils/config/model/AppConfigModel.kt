/*
 * Gson model of the config answer; AppModel is a nested, not inner, class, so Gson can create it
 * without an AppConfigModel.
 */
package com.baidu.newbridge.utils.config.model

import com.baidu.newbridge.utils.KeepAttr

/**
 * 服务端下发的应用配置
 */
class AppConfigModel : KeepAttr {
    /**
     * 应用级开关与文案
     */
    var app: AppModel? = null

    /**
     * 分享到小红书时使用的话题文案
     */
    var sharedSubject: SharedSubjectModel? = null

    class AppModel : KeepAttr {
        /**
         * 试听音色时的默认台词
         */
        var voiceDefault: String? = null

        /**
         * AI 生图同时进行的任务数上限
         */
        var aiImageTaskcount: Int? = null
    }
}
