package com.baidu.newbridge.activity.login.view

import android.content.Context
import android.util.AttributeSet
import com.baidu.crm.customui.baseview.BaseView
import com.baidu.newbridge.LoginCallback
import com.baidu.newbridge.LoginListener

/**
 * A way of logging in shown on the login screen. startLogin asks for the privacy agreement first
 * (when a LoginPrivacyAgreementView is bound) and logs in only once it is agreed.
 */
abstract class ILoginView : BaseView {
    private var privacyView: LoginPrivacyAgreementView? = null
    private var loginListener: LoginListener? = null

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context, attrs, defStyleAttr
    )

    /**
     * Whether this view can log in for the caller right now.
     */
    abstract fun canLoginWith(listener: LoginCallback): Boolean

    abstract fun performLogin(`object`: Any?, listener: LoginListener)

    open fun bindPrivacyView(view: LoginPrivacyAgreementView) {
        privacyView = view
    }

    fun setOnLoginListener(listener: LoginListener) {
        loginListener = listener
    }

    fun startLogin(`object`: Any?) {
        val listener = loginListener ?: NO_LISTENER
        val privacy = privacyView
        if (privacy == null) {
            performLogin(`object`, listener)
            return
        }
        privacy.checkAgreed { agreed ->
            if (agreed) {
                performLogin(`object`, listener)
            }
        }
    }

    private companion object {
        val NO_LISTENER = object : LoginListener {
            override fun onLoginSuccess() {
            }

            override fun onLoginFailed() {
            }
        }
    }
}
