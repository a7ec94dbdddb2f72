package com.baidu.newbridge.activity.login.view

import android.content.Context
import android.util.AttributeSet
import com.baidu.newbridge.LoginCallback
import com.baidu.newbridge.LoginListener
import com.baidu.yuexia.R

/**
 * One-key login with the SIM's number. It needs a carrier login service, which this build does
 * not have, so the view stays hidden and a login through it fails; the phone number entry is
 * used instead.
 */
class FastLoginView : ILoginView {
    private lateinit var oneKeyLoginView: OneKeyLoginView

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context, attrs, defStyleAttr
    )

    override fun getLayoutId(context: Context?): Int {
        return R.layout.view_fast_login
    }

    override fun init(context: Context?) {
        oneKeyLoginView = findViewById(R.id.oneKeyLoginView)
        visibility = GONE
    }

    override fun canLoginWith(listener: LoginCallback): Boolean {
        return false
    }

    override fun performLogin(`object`: Any?, listener: LoginListener) {
        listener.onLoginFailed()
    }

    /**
     * The agreement text names the carrier's terms while the one-key entry is shown.
     */
    override fun bindPrivacyView(view: LoginPrivacyAgreementView) {
        super.bindPrivacyView(view)
        view.oneKeyLoginView = oneKeyLoginView
        view.updateAgreementText()
    }
}
