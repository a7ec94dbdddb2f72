/*
 * Lets the user enter a phone number and request an SMS login code for it, then opens the
 * verify-code page and reports the outcome to a LoginListener. requestSmsCode either sends a code
 * through SmsCodeSender and opens the page on success, or opens the page at once while a countdown
 * is still running for the same number. The companion's lastSentPhone and
 * VerifyCodeActivity.downTime are the state shared between sends. init must bind the views before
 * any other method runs, since all of them use the lateinit fields.
 */
package com.baidu.newbridge.activity.login.view

import android.app.Activity
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.baidu.crm.customui.baseview.BaseView
import com.baidu.newbridge.ActivityLauncher
import com.baidu.newbridge.LoginListener
import com.baidu.newbridge.RouteRequest
import com.baidu.newbridge.SmsCodeSender
import com.baidu.newbridge.ToastUtil
import com.baidu.newbridge.activity.BaseFragActivity
import com.baidu.newbridge.activity.login.activity.VerifyCodeActivity
import com.baidu.sapi2.callback.GetDynamicPwdCallback
import com.baidu.sapi2.result.GetDynamicPwdResult
import com.baidu.yuexia.R

class LoginInputView : BaseView {

    private lateinit var phoneEdt: EditText
    private lateinit var errorTipTv: TextView
    private lateinit var clearIv: ImageView
    /**
     * Receives the full, untrimmed text after each edit; PhoneLoginView uses it to switch its
     * login button on and off.
     */
    var textChangeListener: TextChangeListener? = null

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context, attrs, defStyleAttr
    )

    /**
     * Hides any earlier error before a new attempt. A code is requested when
     * VerifyCodeActivity.downTime reads 60 or is at or below zero, or when the number differs
     * from the one the last code was sent to; otherwise a countdown is still running for this
     * number, so the verify page opens without sending another code.
     */
    fun requestSmsCode(listener: LoginListener) {
        errorTipTv.visibility = INVISIBLE
        // countdown idle (60), finished or for another number: request a new code, otherwise open the verify page directly
        if (VerifyCodeActivity.downTime == 60 || VerifyCodeActivity.downTime <= 0 || phoneNum != lastSentPhone) {
            // The cast yields null for any other host, and then the loading dialog is simply
            // neither shown nor dismissed.
            val activity: BaseFragActivity? = context as? BaseFragActivity
            SmsCodeSender.getDynamicPwd(object : GetDynamicPwdCallback {
                // A captcha request is handled as a failure with the same result object, so its
                // result code picks the branch below.
                override fun onCaptchaRequired(getDynamicPwdResult: GetDynamicPwdResult?) {
                    onFailure(getDynamicPwdResult)
                }

                override fun onFinish() {
                    activity?.dismissDialog()
                }

                override fun onStart() {
                    activity?.showDialog()
                }

                override fun onSuccess(result: GetDynamicPwdResult?) {
                    // A null result or any nonzero code counts as failure. Only code 0 records the
                    // number, so a later call for the same number during the countdown skips
                    // sending.
                    if (result?.resultCode == 0) {
                        lastSentPhone = phoneNum
                        openVerifyCodePage(listener)
                        ToastUtil.show("验证码已发送")
                    } else {
                        onFailure(result)
                    }
                }

                override fun onFailure(getDynamicPwdResult: GetDynamicPwdResult?) {
                    // 5: web verification required, 4: sent too often, 3: invalid phone number
                    when (getDynamicPwdResult?.resultCode) {
                        // Code 5 hands off to a web check; SmsWebAuthListener reports its outcome
                        // to the same listener, so listener.onLoginFailed is not called here.
                        5 -> SmsCodeSender.startWebAuth(
                            phoneNum, SmsWebAuthListener(listener)
                        )
                        4 -> {
                            showError("验证码发送太频繁，请稍后重试")
                            listener.onLoginFailed()
                        }
                        3 -> {
                            showError("手机号错误，请重新输入")
                            listener.onLoginFailed()
                        }
                        else -> {
                            ToastUtil.show("发送短信失败")
                            listener.onLoginFailed()
                        }

                    }

                }

            }, phoneNum)
        } else {
            openVerifyCodePage(listener)
        }
    }

    private fun openVerifyCodePage(listener: LoginListener) {
        // Only RESULT_OK reaches the listener; any other result, such as the user backing out,
        // leaves the listener uncalled.
        ActivityLauncher.launch(
            context, RouteRequest("login").apply {
                setPage("verifyCode")
                addParams("phone", phoneNum)
            }
        ) { resultCode, data ->
            if (resultCode == Activity.RESULT_OK) {
                listener.onLoginSuccess()
            }
        }
    }

    override fun getLayoutId(context: Context?): Int {
        return R.layout.view_login_input;
    }

    override fun init(context: Context?) {
        phoneEdt = findViewById(R.id.phoneEdt)
        errorTipTv = findViewById(R.id.errorTipTv)
        clearIv = findViewById(R.id.clearIv)
        clearIv.setOnClickListener {
            phoneEdt.setText("")
        }
        // The clear button shows only while the field has focus and holds text; losing focus
        // always hides it.
        phoneEdt.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus && phoneEdt.text.toString().isNotEmpty()) {
                clearIv.visibility = VISIBLE
            } else {
                clearIv.visibility = GONE
            }
        }
        phoneEdt.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // Runs after every edit, including the clear button's setText(""), so that tap also
            // hides the button and shrinks the text.
            override fun afterTextChanged(s: Editable) {
                // True when the text has non-space content: "138" gives 18sp with the clear
                // button, while "   " counts as empty and gives 14sp without it.
                val blank = s.trim().isNotEmpty()
                if (blank) {
                    clearIv.visibility = VISIBLE
                    phoneEdt.textSize = 18f
                } else {
                    clearIv.visibility = GONE
                    phoneEdt.textSize = 14f
                }
                // Any edit hides a shown error, so a message from showError lasts only until the
                // number changes.
                errorTipTv.visibility = INVISIBLE
                textChangeListener?.onTextChanged(s.toString())
            }
        })
    }

    /**
     * Read live and untrimmed, so the exact field text is what gets sent, compared with
     * lastSentPhone and passed to the verify page.
     */
    private val phoneNum: String
        get() = phoneEdt.text.toString()

    val edittext: EditText
        get() = phoneEdt

    fun showError(errorMsg: String) {
        errorTipTv.text = errorMsg
        errorTipTv.visibility = VISIBLE
    }

    interface TextChangeListener {
        fun onTextChanged(text: String)
    }

    /**
     * Static, so all instances share it and it outlives the view, like the countdown field it is
     * checked against.
     */
    companion object {
        // Number the last code was sent to; the shared countdown applies only to it.
        private var lastSentPhone: String? = null
    }
}
