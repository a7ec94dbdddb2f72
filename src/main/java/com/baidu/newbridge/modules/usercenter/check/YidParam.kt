package com.baidu.newbridge.modules.usercenter.check

import com.baidu.newbridge.utils.KeepAttr

/**
 * The user a page shows, by yid.
 */
class YidParam(var yid: Long = 0) : KeepAttr
