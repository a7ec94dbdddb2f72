/*
 * Callback pair: untyped data on success, a numeric code and an optional message on failure.
 */
package com.baidu.newbridge.modules.ugc.timbre

/**
 * Result of a voice preview: success when it has been spoken, failure with a code otherwise.
 */
interface BaseApiCallback {
    fun onSuccess(data: Any?)

    fun onFailure(errCode: Int, errMsg: String?)
}
