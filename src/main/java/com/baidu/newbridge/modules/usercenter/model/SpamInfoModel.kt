package com.baidu.newbridge.modules.usercenter.model

import com.baidu.newbridge.utils.KeepAttr
import java.io.Serializable

/**
 * A field the content check flagged: column is "name" or "avatar".
 */
data class SpamInfoModel(
    var column: String? = null,
    var reason: String? = null
) : KeepAttr, Serializable
