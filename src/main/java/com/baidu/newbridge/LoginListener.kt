/*
 * Both callbacks are abstract, so every implementer must handle both success and failure.
 */
package com.baidu.newbridge

/**
 * Outcome of a login attempt.
 */
interface LoginListener {
    fun onLoginSuccess()

    fun onLoginFailed()
}
