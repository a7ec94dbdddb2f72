/*
 * PageData is star-projected, so implementers must cast the items they read.
 */
package com.baidu.newbridge

/**
 * Result of loading one page of a list: the page's data, or an error code and message.
 */
interface ListLoadListener {
    fun onSuccess(data: PageData<*>?)

    fun onFail(errno: Int, msg: String?)
}
