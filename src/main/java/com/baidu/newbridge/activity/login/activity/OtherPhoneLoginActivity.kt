/*
 * Provides the phone-number login input screen. The login button is active only while the number
 * field has text. Tapping it checks privacy agreement, then requests an SMS code through the input
 * view. That flow and the fast-login view both finish with RESULT_OK on success. Setup also binds
 * the privacy view to fast login, hands a tagged view to the background music manager and opens
 * the keyboard after a delay. Destroying the screen resets the shared verify-code countdown.
 */
package com.baidu.newbridge.activity.login.activity

import android.app.Activity
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.baidu.newbridge.BgmPlayerManager
import com.baidu.newbridge.CacheManager
import com.baidu.newbridge.KeyboardUtil
import com.baidu.newbridge.LoginListener
import com.baidu.newbridge.activity.common.LoadingBaseActivity
import com.baidu.newbridge.activity.login.view.FastLoginView
import com.baidu.newbridge.activity.login.view.ILoginView
import com.baidu.newbridge.activity.login.view.LoginInputView
import com.baidu.newbridge.activity.login.view.LoginPrivacyAgreementView
import com.baidu.yuexia.R

/**
 * 手机号登录-输入
 */
class OtherPhoneLoginActivity : LoadingBaseActivity() {
    private lateinit var loginInputView: LoginInputView
    private lateinit var fastLoginView: FastLoginView
    private lateinit var loginTv: TextView
    private lateinit var privacyView: LoginPrivacyAgreementView
    override fun getStatusBarColorRes(): Int {
        return R.color.white
    }

    override fun getTitleBarColorRes(): Int {
        return R.color.white
    }

    override fun getFragmentLayoutId(): Int {
        return R.layout.activity_other_phone_login
    }

    override fun initExtraViews() {
        setLightStatusBar(true)
        loginInputView =
            findViewById<LoginInputView>(R.id.loginInputView)
        loginTv = findViewById<TextView>(R.id.loginTv)
        fastLoginView = findViewById<FastLoginView>(R.id.fastLoginView)
        privacyView = findViewById<LoginPrivacyAgreementView>(R.id.privacyView)
        ((fastLoginView as ILoginView).bindPrivacyView(privacyView))
        loginInputView.edittext.requestFocus()
        loginInputView.textChangeListener = object : LoginInputView.TextChangeListener {
            override fun onTextChanged(s: String) {
                // isSelected also serves as the enabled state that the click handler reads; any
                // non-empty text sets it.
                loginTv.isSelected = s.length > 0
            }
        }
        loginTv.setOnClickListener(
            { v: View ->
                if (loginTv.isSelected) {
                    // The SMS request is made only when the check callback reports true.
                    privacyView.checkAgreed { z ->
                        if (z) {
                            loginInputView.requestSmsCode(
                                object : LoginListener {
                                    override fun onLoginSuccess() {
                                        finishWithResult()
                                    }

                                    // A failed login does nothing, so the screen stays open for
                                    // another try.
                                    override fun onLoginFailed() {
                                    }
                                }
                            )
                        }
                    }
                }
            }
        )
        (fastLoginView as ILoginView).setOnLoginListener(object : LoginListener {
            override fun onLoginSuccess() {
                this@OtherPhoneLoginActivity.finishWithResult()
            }

            override fun onLoginFailed() {
            }
        })
        BgmPlayerManager.getInstance().bindActivity(context as Activity)
        val view = findViewById<View>(R.id.view1)
        // The input EditText is stored under R.id.tag_input on view1 before that view is handed to
        // bindView.
        view.setTag(R.id.tag_input, loginInputView.edittext)
        BgmPlayerManager.getInstance().bindView(context, view)
        // Posting with a 200 ms delay makes the keyboard open after initExtraViews has returned,
        // not while setup is still running.
        loginInputView.postDelayed(
            { KeyboardUtil.showSoftInput(loginInputView) },
            200
        )
    }

    override fun onErrorRetry() {
    }

    protected override fun onDestroy() {
        super.onDestroy()
        // Resets the static countdown to 60 and removes the cached value, so a later verify-code
        // screen starts a full countdown.
        VerifyCodeActivity.downTime = 60
        CacheManager.getInstance().remove("downTime")
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // A press that reaches the activity clears input focus and hides the keyboard. The event
        // is still passed to super, and its result is returned.
        if (event?.action == MotionEvent.ACTION_DOWN) {
            loginInputView.edittext.clearFocus()
            KeyboardUtil.hideSoftInput(loginInputView)
        }
        return super.onTouchEvent(event)
    }

    private fun finishWithResult() {
        // The result is set before finish so the caller receives RESULT_OK.
        setResult(RESULT_OK)
        finish()
    }

    companion object
}
