/*
 * Both paths log out through AccountManager; logout tells the callback whether the account is now
 * logged out.
 */
package com.baidu.newbridge

import com.baidu.newbridge.activity.BaseFragActivity

/**
 * Ends the user's session: logout() when the user asks, handleLogout() when the server reports the
 * session as expired (the user is then sent to the login page).
 */
object LogoutHelper {

    @JvmStatic
    fun logout(activity: BaseFragActivity, callback: (Boolean) -> Unit) {
        AccountManager.getInstance().logout()
        callback(!AccountManager.getInstance().isLogin())
    }

    @JvmStatic
    fun handleLogout(activity: BaseFragActivity) {
        // Returns early when already logged out, so repeated expiry reports show the toast and the
        // login page only once.
        if (!AccountManager.getInstance().isLogin()) {
            return
        }
        AccountManager.getInstance().logout()
        ToastUtil.showToast("登录已失效，请重新登录")
        ActionRouter.toLogin(activity, null, null)
    }
}
