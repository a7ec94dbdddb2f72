/*
 * Wraps LoginGuard.checkLogin in a boolean callback for script actions; agentId and from pass
 * through unchanged, and whether the login was dispatched is dropped.
 */
package com.baidu.newbridge

/**
 * Checks that the user may do an action of a script before it runs: the user must be logged in.
 */
object ActionChecker {

    /**
     * Calls back true once the user is logged in (at once, or after the login page), false when the
     * login was cancelled.
     */
    @JvmStatic
    fun check(agentId: String?, from: String, callback: (Boolean) -> Unit) {
        LoginGuard.checkLogin(agentId, from, object : LoginCallback {
            override fun onSuccess(isDispatch: Boolean) {
                callback(true)
            }

            override fun onCancel() {
                callback(false)
            }
        })
    }
}
