package com.baidu.newbridge

/**
 * The AI image util's name for the app's response callback.
 */
typealias ApiCallback<T> = ResponseCallback<T>
