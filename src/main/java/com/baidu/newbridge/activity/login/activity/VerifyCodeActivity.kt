/*
 * Collects an SMS verification code for the phone passed in as "phone" and logs in with it through
 * the SAPI account service, closing with RESULT_OK on success. initExtraViews wires the code input
 * so a completed entry calls loginByPhoneVerify, and it starts a countdown kept in the companion's
 * downTime, which a scheduled task keyed "downTime" decrements once per period. The resend label
 * acts only when downTime is exactly 60, the value resetDownTime restores when it also cancels
 * that task. sendVerifyCode's failure branches can reset the countdown or leave it running.
 */
package com.baidu.newbridge.activity.login.activity

import android.graphics.Color
import android.view.MotionEvent
import android.view.View
import android.widget.PopupWindow
import android.widget.TextView
import com.baidu.newbridge.BgmPlayerManager
import com.baidu.newbridge.CacheManager
import com.baidu.newbridge.DensityUtil2
import com.baidu.newbridge.KeyboardUtil
import com.baidu.newbridge.SmsCodeSender
import com.baidu.newbridge.TaskCallback
import com.baidu.newbridge.ToastUtil
import com.baidu.newbridge.activity.BaseFragActivity
import com.baidu.newbridge.activity.common.LoadingBaseActivity
import com.baidu.newbridge.view.verifyedittext.IPhoneCode
import com.baidu.newbridge.view.verifyedittext.PhoneCode
import com.baidu.sapi2.SapiAccountManager
import com.baidu.sapi2.callback.DynamicPwdLoginCallback
import com.baidu.sapi2.callback.GetDynamicPwdCallback
import com.baidu.sapi2.result.DynamicPwdLoginResult
import com.baidu.sapi2.result.GetDynamicPwdResult
import com.baidu.sapi2.shell.listener.WebAuthListener
import com.baidu.sapi2.shell.result.WebAuthResult
import com.baidu.yuexia.R

class VerifyCodeActivity : LoadingBaseActivity() {
    private lateinit var phoneNumTv: TextView
    private lateinit var downTimeTv: TextView
    /**
     * May be null when no "phone" param was supplied; it is shown and passed to the sender and
     * login calls as-is.
     */
    private var phone: String? = null
    private lateinit var phoneCodeView: PhoneCode
    private lateinit var errorTipTv: TextView

    override fun initExtraViews() {
        setTransTitle(true)
        phone = getStringParam("phone")
        downTimeTv = findViewById(R.id.downTimeTv)
        phoneNumTv = findViewById(R.id.phoneNumTv)
        errorTipTv = findViewById(R.id.errorTipTv)
        phoneCodeView = findViewById(R.id.phoneCodeView)
        phoneCodeView.setViewLeftMargin(DensityUtil2.dp2px(20.88f))
        downTimeTv.setOnClickListener {
            // While counting, downTime is below 60, so taps are ignored; for example, with "45s"
            // shown nothing happens until the reset restores 60.
            if (downTime == 60) {
                sendVerifyCode()
                startDownTime()
            }
        }
        // Only a complete code triggers login; partial input is ignored.
        phoneCodeView.setOnVCodeCompleteListener(object : IPhoneCode.OnVCodeInputListener {
            override fun vCodeComplete(content: String) {
                loginByPhoneVerify(content)
            }

            override fun vCodeIncomplete(content: String) {

            }
        })

        phoneNumTv.text = "验证码已发送至手机：$phone"
        phoneCodeView.editText.requestFocus()
        // The keyboard is shown 200 ms after the focus request, posted through the view rather
        // than called directly.
        phoneCodeView.postDelayed({
            KeyboardUtil.showKeyboard(phoneCodeView)
        }, 200)
        BgmPlayerManager.getInstance().register(this)
        // true 获取焦点，false 清除焦点
        BgmPlayerManager.getInstance().addListener(this) { state, _ ->
            if (state) {
                phoneCodeView.editText.requestFocus()
            } else {
                phoneCodeView.editText.clearFocus()
            }
        }
        // Entering the screen starts the countdown without sending a code from here.
        startDownTime()
    }

    /**
     * 开始倒计时
     */
    private fun startDownTime() {
        // The key "downTime" is what resetDownTime cancels, so both places must use the same
        // string; the call passes a 0 ms delay and a 1000 ms period.
        CacheManager.getInstance().schedule("downTime", 0L, 1000L, object : TaskCallback<Any>() {

            override fun onSuccess(data: Any?) {
                super.onSuccess(data)
                // The value drops before it is shown, so a countdown from 60 first displays "59s";
                // when it reaches 0, resetDownTime shows the resend text and stops the task.
                downTime--
                if (downTime <= 0) {
                    resetDownTime()
                } else {
                    downTimeTv.text = "${downTime}s"
                    downTimeTv.setTextColor(Color.parseColor("#848691"))
                }

            }

            override fun runTask(task: TaskCallback<Any>?) {
                // Routes each scheduled run straight to onSuccess, which is where the tick logic
                // lives.
                onTaskSuccess(task)
            }
        })
    }

    /**
     * 发送验证码
     */
    private fun sendVerifyCode() {
        // Progress dialogs show only if the context is a BaseFragActivity; otherwise the cast
        // gives null and no dialog appears.
        val fragActivity = context as? BaseFragActivity
        SmsCodeSender.getDynamicPwd(object : GetDynamicPwdCallback {
            override fun onFinish() {
                fragActivity?.dismissDialog()
            }

            override fun onStart() {
                fragActivity?.showDialog()
            }

            // A captcha demand takes the same branches as a failure.
            override fun onCaptchaRequired(result: GetDynamicPwdResult?) {
                onFailure(result)
            }

            override fun onFailure(result: GetDynamicPwdResult?) {
                // Code 4 only shows a toast and leaves the countdown running; code 5 starts web
                // authentication for the phone and closes with RESULT_OK if it succeeds; any other
                // code shows a toast and resets the countdown so the user can resend at once.
                when {
                    result?.resultCode == 4 -> ToastUtil.show("验证码发送太频繁，请稍后重试")
                    result?.resultCode == 5 -> {
                        val listener = object : WebAuthListener() {
                            override fun onSuccess(webAuthResult: WebAuthResult?) {
                                closeWithResultOk()
                            }

                            override fun onFailure(webAuthResult: WebAuthResult?) {
                            }
                        }
                        SmsCodeSender.startWebAuth(phone, listener)
                    }
                    else -> {
                        ToastUtil.show("发送短信失败")
                        resetDownTime()
                    }
                }
            }

            override fun onSuccess(result: GetDynamicPwdResult?) {
                // A success callback is trusted only with result code 0; any other code goes
                // through onFailure.
                when (result?.resultCode) {
                    0 -> ToastUtil.show("验证码发送成功")
                    else -> onFailure(result)
                }
            }
        }, phone)
    }

    /**
     * 重置倒计时
     */
    private fun resetDownTime() {
        // Must equal the value the resend click checks for, or the label would stay inactive.
        downTime = 60
        downTimeTv.setText("重新发送")
        downTimeTv.setTextColor(Color.parseColor("#000311"))
        CacheManager.getInstance().cancel("downTime")
    }

    private fun closeWithResultOk() {
        setResult(RESULT_OK)
        finish()
    }

    /**
     * 短信验证码登陆
     */
    private fun loginByPhoneVerify(content: String) {
        KeyboardUtil.hideKeyboard(phoneNumTv)
        showLoadingDialog("验证中...", null, false, true)
        // Sent as an empty extra-parameter map.
        val request = HashMap<String, String>()
        SapiAccountManager.getInstance().accountService.dynamicPwdLogin(object : DynamicPwdLoginCallback {
            override fun onStart() {

            }

            override fun onFinish() {
                // Called on both outcomes, so the loading dialog shown above is dismissed either
                // way.
                cancelLoading()
            }

            override fun onSuccess(result: DynamicPwdLoginResult) {
                when (result.resultCode) {
                    0 -> closeWithResultOk()
                    else -> onFailure(result)
                }
            }

            override fun onFailure(result: DynamicPwdLoginResult) {
                // Code 12 shows the inline error text; other codes show a toast with the service
                // message.
                if (result.resultCode == 12)
                {
                    errorTipTv.text = "验证码有误，请重新输入"
                    errorTipTv.visibility = View.VISIBLE
                }else {
                    ToastUtil.show("登录失败：${result.resultMsg}")
                }
                // The input is cleared after any failure so a new code can be typed and completion
                // fires again.
                phoneCodeView.clearInputContent()
            }

        }, phone, content, request)
    }


    override fun onErrorRetry() {
    }

    override fun setOnDialogDismissListener(listener: PopupWindow.OnDismissListener?) {
        super.setOnDialogDismissListener(listener)
    }

    override fun getFragmentLayoutId(): Int = R.layout.activity_verify_code

    override fun onDestroy() {
        super.onDestroy()
        // Runs after the parent's teardown; the shared downTime value is left as is.
        phoneCodeView.onDestroy()
    }

    override fun getBackgroundColorRes(): Int = R.color.white

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        when (event?.action) {
            // A touch press that reaches the activity hides the keyboard before the default
            // handling runs.
            MotionEvent.ACTION_DOWN ->
                KeyboardUtil.hideKeyboard(phoneNumTv)
            else -> {
            }
        }
        return super.onTouchEvent(event)
    }

    companion object {
        /**
         * Held in the companion, so the count is shared by every instance of this activity and
         * outlives any single screen; 60 marks the idle state.
         */
        var downTime = 60
    }
}
