package com.baidu.newbridge.utils.config.request

import com.baidu.newbridge.utils.KeepAttr

/**
 * 应用配置请求参数（无参数）
 */
class AppConfigParam : KeepAttr
