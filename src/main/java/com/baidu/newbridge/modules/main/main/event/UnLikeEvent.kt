package com.baidu.newbridge.modules.main.main.event

/**
 * The like state of agent queryId changed on a detail page; isKike is 1 when it is liked.
 */
class UnLikeEvent(val queryId: Long?, val isKike: Int?)
