package com.baidu.newbridge.modules.main.main.event

/**
 * A script was liked or unliked, so the like list reloads when next shown.
 */
class RefreshLikeEvent
