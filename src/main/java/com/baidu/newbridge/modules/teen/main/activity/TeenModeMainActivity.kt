/*
 * Shows the teen-mode entry screen with its title bar moved below the status bar, and hands the
 * open button off to the set-password flow. Result code 1000 is the success signal both for
 * callers of startReconfirm and back to whoever launched this screen.
 */
package com.baidu.newbridge.modules.teen.main.activity

import android.content.Context
import android.content.Intent
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.baidu.newbridge.ActivityLauncher
import com.baidu.newbridge.RouteRequest
import com.baidu.newbridge.activity.common.LoadingBaseActivity
import com.baidu.newbridge.modules.teen.pwd.activity.TeenModeSetPwdActivity
import com.baidu.newbridge.view.titlebar.YXTitleBar
import com.baidu.yuexia.R

/**
 * @Description:青少年模式首页
 */
class TeenModeMainActivity : LoadingBaseActivity() {

    private lateinit var tvOpenTeenMode: TextView

    private lateinit var bGATitle: YXTitleBar

    private lateinit var hintView: TextView

    companion object {

        /** 以确认密码模式启动青少年模式页面 */
        fun startReconfirm(context: Context, finishCall: () -> Unit) {
            val routeRequest = RouteRequest("set")
            routeRequest.setPage("teenmode")
            routeRequest.addParams("MODE", "RECONFIRM_PWD")
            // Only a result code of 1000 reaches finishCall; any other code, such as the one a
            // plain back press yields, is dropped without effect.
            ActivityLauncher.startForResult(context, routeRequest) { resultCode, data ->
                onFinishResult(finishCall, resultCode, data)
            }
        }

        private fun onFinishResult(
            finishCall: () -> Unit, resultCode: Int, data: Intent?
        ) {
            if (resultCode == 1000) {
                finishCall.invoke()
            }
        }
    }

    override fun isSwipeBackEnabled(): Boolean {
        return true
    }

    override fun isImmersive(): Boolean {
        return true
    }

    override fun getFragmentLayoutId() = R.layout.activity_teenage_mode

    override fun initExtraViews() {
        hideTitleBar()
        tvOpenTeenMode = findViewById(R.id.tvOpenTeenMode)
        bGATitle = findViewById(R.id.bGATitle)
        hintView = findViewById(R.id.tvHint)

        //获取状态栏高度
        val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        // The system dimen status_bar_height is looked up by name and used as the title bar's top
        // margin, so in the immersive layout the bar sits below the status bar instead of under
        // it.
        val statusBarHeientSystem = resources.getDimensionPixelSize(resourceId)
        // The cast assumes bGATitle's parent is a ConstraintLayout; the params object is changed
        // in place.
        val params = bGATitle.layoutParams as ConstraintLayout.LayoutParams
        params.topMargin = statusBarHeientSystem
        bGATitle.setTitleText("青少年模式")
    }

    override fun onErrorRetry() {
        // The set-password chain reports success with 1000; this screen then forwards 1000 to its
        // own caller and closes, so the whole stack unwinds together on success.
        tvOpenTeenMode.setOnClickListener {
            TeenModeSetPwdActivity.startSetPwd(this){
                setResult(1000, Intent())
                finish()
            }
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }



}
