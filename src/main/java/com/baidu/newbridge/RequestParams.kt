package com.baidu.newbridge

/**
 * Extra parameters of a call built by a CallFactory.
 */
open class RequestParams
