/*
 * Runs one of three teen-mode password steps, picked by the MODE route parameter. SET_PWD takes a
 * new code and opens a second instance in RECONFIRM_PWD with that code as PWD. RECONFIRM_PWD
 * compares the codes and, on a match, stores the password and turns teen mode on. ENTER_PWD checks
 * the code against the stored password and turns teen mode off. Instances talk back through result
 * codes: 1000 means done and 1001 means the reconfirm screen was left by back. mode is set in
 * onErrorRetry, and the input listener and onBackPressed both read it, so they rely on that call
 * having run first.
 */
package com.baidu.newbridge.modules.teen.pwd.activity

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import com.baidu.newbridge.ActivityLauncher
import com.baidu.newbridge.AnimUtils
import com.baidu.newbridge.PrefUtil
import com.baidu.newbridge.RouteRequest
import com.baidu.newbridge.TeenModeManager
import com.baidu.newbridge.ToastUtil
import com.baidu.newbridge.activity.common.LoadingBaseActivity
import com.baidu.newbridge.application.NewBridgeApplication
import com.baidu.newbridge.view.verifyedittext.IPhoneCode
import com.baidu.newbridge.view.verifyedittext.PhoneCode
import com.baidu.newbridge.viewmodel.SharedViewModel
import com.baidu.yuexia.R

/**
 * @Description: 设置密码 查询密码
 */
class TeenModeSetPwdActivity : LoadingBaseActivity() {

    private lateinit var tvMain: TextView

    private lateinit var tvSub: TextView

    private lateinit var phoneCodeEditText: PhoneCode

    /**
     * Holds SET_PWD, RECONFIRM_PWD or ENTER_PWD, copied from the MODE param; any other value
     * leaves the titles unset and ignores completed codes.
     */
    lateinit var mode: String

    /**
     * Filled only in confirmPwd, from the PWD param passed by the SET_PWD instance.
     */
    private lateinit var paramPwd: String

    private lateinit var sharedViewModel:SharedViewModel


    companion object {

        /**
         * For ENTER_PWD a correct code goes through onBackPressed, which finishes with 1000, so
         * finishCall runs here.
         */
        private fun onEnterPwdResult(
            finishCall: () -> Unit, resultCode: Int, data: Intent?
        ) {
            if (resultCode == 1000) {
                finishCall.invoke()
            }
        }

        /** 启动设置密码的页面 */
        fun startSetPwd(context: Context, finishCall: () -> Unit) {
            val routeRequest = RouteRequest("set")
            routeRequest.setPage("teenmodePwd")
            routeRequest.addParams("MODE", "SET_PWD")
            ActivityLauncher.startForResult(context, routeRequest) { resultCode, data ->
                onSetPwdResult(finishCall, resultCode, data)
            }
        }

        /** 启动输入密码的页面 */
        fun startEnterPwd(context: Context, finishCall: () -> Unit) {
            val routeRequest = RouteRequest("set")
            routeRequest.setPage("teenmodePwd")
            routeRequest.addParams("MODE", "ENTER_PWD")
            ActivityLauncher.startForResult(context, routeRequest) { resultCode, data ->
                onEnterPwdResult(finishCall, resultCode, data)
            }
        }
        /**
         * Called from a SET_PWD instance; the first entry travels as PWD so the new instance can
         * compare the second entry against it.
         */
        private fun startReconfirm(context: Context,
                                   pwd:String,
                                   finishCall: () -> Unit,
                                   finishSelfCall: () -> Unit){
            val routeRequest = RouteRequest("set")
            routeRequest.setPage("teenmodePwd")
            routeRequest.addParams("MODE", "RECONFIRM_PWD")
            routeRequest.addParams("PWD", pwd)
            ActivityLauncher.startForResult(context, routeRequest) { resultCode, data ->
                onReconfirmResult(finishCall,finishSelfCall,resultCode,data)
            }
        }
        /**
         * 1000 means the password was confirmed and saved, so SET_PWD finishes with 1000 as well.
         * 1001 means the user backed out, so SET_PWD just closes. The mismatch path finishes
         * without setting a result, so it matches neither case and SET_PWD stays open.
         */
        private fun onReconfirmResult(finishedCall: () -> Unit, finishSelfCall: () -> Unit, resultCode: Int, intent: Intent?) {
            when (resultCode){
                1000->finishedCall.invoke()
                1001->finishSelfCall.invoke()
            }
        }

        private fun onSetPwdResult(
            finishCall: () -> Unit, resultCode: Int, data: Intent?
        ) {
            if (resultCode == 1000) {
                finishCall.invoke()
            }
        }
    }

    override fun getFragmentLayoutId() = R.layout.activity_set_teen_mode_pwd

    override fun initExtraViews() {
        setTitleText("青少年模式")
        tvMain = findViewById(R.id.tvMain)
        tvSub = findViewById(R.id.tvSub)
        phoneCodeEditText = findViewById(R.id.phonecode2)
        // vCodeComplete fires once every digit is entered; vCode!! throws if the view ever reports
        // null.
        phoneCodeEditText.setOnVCodeCompleteListener(object : IPhoneCode.OnVCodeInputListener{
            override fun vCodeComplete(vCode: String?) {
                when(mode){
                    "ENTER_PWD" -> {
                        disableTeenMode(vCode!!)
                    }
                    "RECONFIRM_PWD"->{
                        confirmPwd(vCode!!)
                    }
                    "SET_PWD"->{
                        // The first entry is cleared one second later, so if reconfirmation fails
                        // the SET_PWD field is empty for a fresh try.
                        Handler(Looper.getMainLooper()).postDelayed({
                            phoneCodeEditText.setText("")
                        },1000)
                        startReconfirm(
                            this@TeenModeSetPwdActivity
                            ,vCode!!,
                            finishCall = {
                                finishWithResult(1000)
                            },
                            finishSelfCall = {
                                finish()
                            })
                    }
                }
            }
            override fun vCodeIncomplete(vCode: String?) {
            }
        })
    }

    override fun onErrorRetry() {
        sharedViewModel = (application as NewBridgeApplication).getSharedViewModel()
        // Each when branch only sets the two texts; behaviour per mode lives in the input listener
        // and onBackPressed.
        mode = getStringParam("MODE")
        when (mode) {
            "SET_PWD" -> {
                tvMain.text = "设置独立密码"
                tvSub.text = "此密码为关闭青少年模式的密码"
            }
            "RECONFIRM_PWD" -> {
                tvMain.text = "确认独立密码"
                tvSub.text = "请再次输入密码"
            }
            "ENTER_PWD"->{
                tvMain.text = "关闭青少年模式"
                tvSub.text = "请输入密码确认"
            }
        }

    }

    /**
     * The focus goes to the code view's inner EditText; SHOW_IMPLICIT is only a hint, which the
     * system may ignore.
     */
    private fun focusInput(activity: TeenModeSetPwdActivity) {
        activity.phoneCodeEditText.editText.requestFocus()
        val manager =
            activity.getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        manager.showSoftInput(activity.phoneCodeEditText.editText, InputMethodManager.SHOW_IMPLICIT)
    }

    /**
     * ENTER_PWD returns 1000 and RECONFIRM_PWD returns 1001, so the launcher's callbacks decide
     * what happens next; SET_PWD falls through to the default back behaviour.
     */
    override fun onBackPressed() {
        if (mode == "ENTER_PWD") {
            finishWithResult(1000)
        }else if (mode == "RECONFIRM_PWD"){
            finishWithResult(1001)
        }else{
            super.onBackPressed()
        }
    }

    /**
     * The posted runnable passes the activity in to close a reconfirm screen 1000 ms after a
     * mismatch.
     */
    private fun finishDelayed(activity: TeenModeSetPwdActivity) {
        activity.finish()
    }

    private fun finishWithResult(resultCode: Int) {
        setResult(resultCode, Intent())
        finish()
    }

    /** 验证密码 */
    private fun disableTeenMode(inputPwd: String) {
        // The stored password comes from preferences under TEEN_USER_PWD; null means none is
        // stored, and that counts as wrong.
        val userPwd = PrefUtil.getString("TEEN_USER_PWD", null)
        if (userPwd != null&&userPwd == inputPwd){
            // On a match, the stored password is cleared and teen mode is switched off.
            // onBackPressed then returns 1000 to the caller.
            TeenModeManager.savePwd("")
            ToastUtil.showToast("已退出青少年模式")
            TeenModeManager.setTeenModeEnabled(false,sharedViewModel)
            onBackPressed()
        }else{
            // On a wrong code the field is marked, shaken 3 times and cleared, so the user retries
            // on the same screen.
            phoneCodeEditText.dealWrong()
            ToastUtil.showToast("密码错误，请重新输入")
            AnimUtils.shake(phoneCodeEditText,3)
            phoneCodeEditText.setText("")
        }
    }

    override fun onResume() {
        super.onResume()
        val activity=this
        // The main-looper post refocuses the field 500 ms after every resume.
        Handler(Looper.getMainLooper()).postDelayed({
            focusInput(activity)
        },500)
    }
    /** 确认密码 */
    private fun confirmPwd(inputPwd: String) {
        paramPwd = getStringParam("PWD")
        if (inputPwd == paramPwd){
            enableTeenMode(inputPwd)
        }else{
            phoneCodeEditText.dealWrong()
            ToastUtil.showToast("密码不一致，请重新设置")
            AnimUtils.shake(phoneCodeEditText,3)
            phoneCodeEditText.setText("")
            // A mismatch closes the screen after 1000 ms without a result code. onReconfirmResult
            // ignores that case, and SET_PWD remains open with its field already cleared.
            val activity=this
            Handler(Looper.getMainLooper()).postDelayed({
                finishDelayed(activity)
            },1000)
        }
    }

    /**
     * The password is saved before the mode is enabled and 1000 is returned. The SET_PWD caller
     * then also finishes with 1000 through onReconfirmResult.
     */
    private fun enableTeenMode(inputPwd: String){
        TeenModeManager.savePwd(inputPwd)
        TeenModeManager.setTeenModeEnabled(true,sharedViewModel)
        ToastUtil.showSuccess("已开启青少年模式")
        finishWithResult(1000)
    }



}
