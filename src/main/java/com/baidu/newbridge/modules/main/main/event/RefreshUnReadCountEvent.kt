package com.baidu.newbridge.modules.main.main.event

/**
 * readCount messages were read on the page of viewType (0 history, 1 like).
 */
class RefreshUnReadCountEvent(val readCount: Int, val viewType: Int)
