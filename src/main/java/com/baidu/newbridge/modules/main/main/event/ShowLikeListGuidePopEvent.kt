package com.baidu.newbridge.modules.main.main.event

/**
 * The user liked a script for the first time: the like list guide bubble may be shown.
 */
class ShowLikeListGuidePopEvent
