/*
 * onCancel does nothing by default, so an implementation that ignores cancellation only overrides
 * onSuccess.
 */
package com.baidu.newbridge

/**
 * Result of a LoginGuard check: onSuccess once the user is logged in (isDispatch is true when the
 * login page had to be shown first), onCancel when the login page closed without a login.
 */
interface LoginCallback {
    fun onSuccess(isDispatch: Boolean)

    fun onCancel() {
    }
}
