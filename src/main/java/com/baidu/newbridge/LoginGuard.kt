/*
 * Checks the account first and calls back synchronously when the user is logged in. Otherwise it
 * starts the login page from the top activity. When that page returns, it reads the login state
 * again to choose onSuccess(true) or onCancel.
 */
package com.baidu.newbridge

import android.app.Activity
import com.baidu.newbridge.activity.BaseFragActivity

/**
 * Runs an action that needs a logged-in user: at once when logged in, otherwise after the login
 * page (opened from the top screen) returns with the user logged in.
 */
object LoginGuard {

    /**
     * The action runs only after a login; a cancelled login runs nothing.
     */
    @JvmStatic
    fun check(scriptId: String?, from: String, action: () -> Unit) {
        checkLogin(scriptId, from, object : LoginCallback {
            override fun onSuccess(isDispatch: Boolean) {
                action()
            }
        })
    }

    @JvmStatic
    fun checkLogin(scriptId: String?, from: String, callback: LoginCallback) {
        if (AccountManager.getInstance().isLogin()) {
            callback.onSuccess(false)
            return
        }
        val activity: Activity? = BaseFragActivity.getTopActivity()
        // With no activity to start the login page from, the check counts as cancelled.
        if (activity == null) {
            callback.onCancel()
            return
        }
        ActionRouter.startLogin(scriptId, from, activity, null) { _, _ ->
            if (AccountManager.getInstance().isLogin()) {
                callback.onSuccess(true)
            } else {
                callback.onCancel()
            }
        }
    }
}
