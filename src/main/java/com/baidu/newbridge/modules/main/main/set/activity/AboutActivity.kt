/*
 * Shows the about screen with four text links. Each link opens a page under the API base URL in
 * the in-app browser, then reports a check_protocol event that carries the page title.
 * initExtraViews binds the views and wires the clicks. The four click handlers differ only in URL
 * path and title.
 */
package com.baidu.newbridge.modules.main.main.set.activity

import com.baidu.newbridge.ApiConfig
import com.baidu.newbridge.BrowserLauncher
import com.baidu.newbridge.StatisticsUtil
import com.baidu.newbridge.activity.common.LoadingBaseActivity
import com.baidu.yuexia.R
import com.baidu.yuexia.databinding.ActivityAboutBinding

/**
 * 关于月匣页面
 */
class AboutActivity : LoadingBaseActivity() {


    /**
     * Bound in initExtraViews from contentView, and is lateinit, so any access before that throws.
     */
    private lateinit var binding: ActivityAboutBinding

    override fun getFragmentLayoutId(): Int = R.layout.activity_about

    override fun initExtraViews() {
        binding = ActivityAboutBinding.bind(contentView)
        setTitleText("关于月匣")
        setTitleBarBackground(R.color.bridge_title_bar)
        val activity = this
        // The activity is captured once and handed to each handler, which uses it as the browser's
        // launching context.
        binding.agreementTv.setOnClickListener { onUserAgreementClick(activity) }
        binding.privacyTv.setOnClickListener { onPrivacyClick(activity) }
        binding.collectTv.setOnClickListener{ onCollectListClick(activity) }
        binding.shareTv.setOnClickListener { onShareListClick(activity) }
    }

    override fun onErrorRetry() {

    }

    /**
     * The same title string is used as the browser title and as the reported protocol name, so the
     * screen and the event carry the same name.
     */
    private fun onUserAgreementClick(activity: AboutActivity) {
        BrowserLauncher.open(activity, ApiConfig.getBaseUrl() + "/amuse/agrt/user", "用户协议")
        StatisticsUtil.reportEvent("about_yuexia", "check_protocol", buildProtocolParams("用户协议"))
    }

    private fun onPrivacyClick(activity: AboutActivity) {
        BrowserLauncher.open(activity, ApiConfig.getBaseUrl() + "/amuse/agrt/privacy", "隐私政策")
        StatisticsUtil.reportEvent("about_yuexia", "check_protocol", buildProtocolParams("隐私政策"))
    }

    private fun onCollectListClick(activity: AboutActivity) {
        BrowserLauncher.open(activity, ApiConfig.getBaseUrl() + "/amuse/agrt/list/index", "已收集个人信息清单")
        StatisticsUtil.reportEvent("about_yuexia", "check_protocol", buildProtocolParams("已收集个人信息清单"))
    }

    private fun onShareListClick(activity: AboutActivity) {
        BrowserLauncher.open(activity, ApiConfig.getBaseUrl() + "/amuse/agrt/list/share", "第三方共享信息清单")
        StatisticsUtil.reportEvent("about_yuexia", "check_protocol", buildProtocolParams("第三方共享信息清单"))
    }

    /**
     * Builds a new map for each event with the single key protocol_name.
     */
    private fun buildProtocolParams(name: String): HashMap<String?, Any?> {
        val params = HashMap<String?, Any?>()
        params["protocol_name"] = name
        return params
    }
}
