/*
 * Callback reporting either a result object or an error number with a message.
 */
package com.baidu.newbridge

interface ResultCallback : BaseCallback{
    fun onSuccess(result: Any)

    fun onFailure(errorNo: Int, errorMsg: String)
}
