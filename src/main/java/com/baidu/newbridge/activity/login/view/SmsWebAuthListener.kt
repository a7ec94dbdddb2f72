/*
 * Passes the outcome of the SMS web verification on to a LoginListener, mapping success to
 * onLoginSuccess and failure to onLoginFailed.
 */
package com.baidu.newbridge.activity.login.view

import com.baidu.newbridge.LoginListener
import com.baidu.sapi2.shell.listener.WebAuthListener
import com.baidu.sapi2.shell.result.WebAuthResult

class SmsWebAuthListener(private val listener: LoginListener) : WebAuthListener() {
    override fun onFailure(result: WebAuthResult?) {
        listener.onLoginFailed()
    }

    override fun onSuccess(result: WebAuthResult?) {
        listener.onLoginSuccess()
    }
}
