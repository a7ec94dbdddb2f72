/*
 * A phone-number login form: a LoginInputView plus a login button that becomes active only once
 * the field holds text. performLogin starts the SMS-code flow of that input view with the caller's
 * listener.
 */
package com.baidu.newbridge.activity.login.view

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import com.baidu.newbridge.LoginCallback
import com.baidu.newbridge.LoginListener
import com.baidu.yuexia.R

class PhoneLoginView : ILoginView {

    private lateinit var loginTv: TextView
    lateinit var loginInputView: LoginInputView

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context, attrs, defStyleAttr
    )

    /**
     * Always false; the callback passed in is not used.
     */
    override fun canLoginWith(listener: LoginCallback): Boolean {
        return false
    }

    /**
     * The object argument is ignored; LoginInputView reports everything after the code request to
     * the listener.
     */
    override fun performLogin(`object`: Any?, listener: LoginListener) {
        loginInputView.requestSmsCode(listener)
    }

    override fun getLayoutId(context: Context): Int {
        return R.layout.view_phone_login;
    }

    override fun init(context: Context) {
        loginInputView = findViewById(R.id.loginInputView)
        loginTv = findViewById(R.id.loginTv)
        loginInputView.textChangeListener = object : LoginInputView.TextChangeListener {
            override fun onTextChanged(s: String) {
                // The check is on untrimmed text, so spaces alone still enable the button.
                loginTv.isSelected = s.isNotEmpty()
            }
        }
        loginTv.setOnClickListener {
            if (loginTv.isSelected) {
                startLogin(null)
            }
        }
    }
}
