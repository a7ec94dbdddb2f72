/*
 * The model arrives as Any?, so the page casts it to the type it expects.
 */
package com.baidu.newbridge

/**
 * A page that receives its presenter's results: the loaded model, or an error code and message.
 */
interface RequestCallback {
    fun onSuccess(data: Any?)

    fun onFailed(errCode: Int, errMsg: String?)
}
