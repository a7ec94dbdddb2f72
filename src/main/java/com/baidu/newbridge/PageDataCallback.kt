/*
 * onSuccess may get null; onFail gets a code and any number of messages.
 */
package com.baidu.newbridge

/**
 * Answer to one page of a paged list.
 */
interface PageDataCallback {
    fun onSuccess(pageData: PageData<*>?)

    fun onFail(errorCode: Int, vararg errorMsg: String?)
}
