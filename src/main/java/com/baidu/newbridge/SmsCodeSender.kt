/*
 * getDynamicPwd and startWebAuth only forward to the account service obtained through passport().
 * On every call, passport() initializes the shared SapiAccountManager with the app context and
 * re-registers the login-status callback before returning the manager.
 */
package com.baidu.newbridge

import com.baidu.sapi2.SapiAccountManager
import com.baidu.sapi2.callback.GetDynamicPwdCallback
import com.baidu.sapi2.shell.listener.WebAuthListener
import okhttp3.Cookie
import okhttp3.HttpUrl.Companion.toHttpUrl

/**
 * Sends login SMS codes through the passport service, and starts its web check when the service
 * asks for one (result code 5). The passport is set up on first use: a sign-in with a code is
 * recorded as the app's account (AccountManager.login, which tells the app with LoginEvent2), and
 * its session kept as the backend's BDUSS cookie.
 */
object SmsCodeSender {
    @JvmStatic
    fun getDynamicPwd(callback: GetDynamicPwdCallback, phone: String?) {
        passport().accountService.getDynamicPwd(callback, phone)
    }

    @JvmStatic
    fun startWebAuth(phone: String?, listener: WebAuthListener) {
        passport().accountService.webAuth(phone, listener)
    }

    @JvmStatic
    fun passport(): SapiAccountManager {
        val manager = SapiAccountManager.getInstance()
        manager.init(AppContext.get())
        // A null account is ignored. Only a signed-in account is written to the cookie jar and to
        // the app's account.
        manager.setLoginStatusChangeCallback { account ->
            if (account != null) {
                // the passport's session reaches the app's backend as its BDUSS cookie
                val url = ApiConfig.getBaseUrl().toHttpUrl()
                // The cookie is host-only for the base URL's host and expires at Long.MAX_VALUE,
                // so it lasts until it is replaced or cleared.
                PersistentCookieJar.getInstance().saveFromResponse(url, listOf(Cookie.Builder().name("BDUSS")
                    .value(account.bduss).hostOnlyDomain(url.host).expiresAt(Long.MAX_VALUE).build()))
                // The uid, phone and display name are copied from the passport account as given.
                AccountManager.getInstance().login(account.uid, account.phone, account.displayname)
            }
        }
        return manager
    }
}
