/*
 * Binds the settings layout and wires each row to a stored preference, a server-side switch, a
 * routed page, a web form, an update check or a logout flow, and records a statistics event for
 * the actions. All wiring happens in initExtraViews, where the binding is created first because
 * the animator and every listener read it. The presenter is given this activity, which implements
 * ErrorCallback; onSuccess copies server switch states into the two switches, and onErrorRetry
 * reloads them. Tapping the update row starts an endless icon spin that the UpdateManager callback
 * cancels when the check finishes or fails. onDestroy stops the spin and releases the manager.
 */
package com.baidu.newbridge.modules.main.main.set.activity

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.os.Build
import com.baidu.crm.customui.SwitchButton
import com.baidu.newbridge.ActivityLauncher
import com.baidu.newbridge.AccountManager
import com.baidu.newbridge.BrowserLauncher
import com.baidu.newbridge.ConfirmDialog2
import com.baidu.newbridge.DeviceIdUtil
import com.baidu.newbridge.ErrorCallback
import com.baidu.newbridge.EventBusHelper
import com.baidu.newbridge.LogoutHelper
import com.baidu.newbridge.NetworkSettingsHelper
import com.baidu.newbridge.NetworkUtil
import com.baidu.newbridge.NotificationSettingPresenter
import com.baidu.newbridge.PrefUtil
import com.baidu.newbridge.PushSettingApi
import com.baidu.newbridge.RouteRequest
import com.baidu.newbridge.ServiceManager
import com.baidu.newbridge.SimpleAnimatorCallback
import com.baidu.newbridge.StatisticsUtil
import com.baidu.newbridge.SwitchEvent
import com.baidu.newbridge.ToastUtil
import com.baidu.newbridge.UpdateManager
import com.baidu.newbridge.UserDataCleaner
import com.baidu.newbridge.WebViewConfig
import com.baidu.newbridge.activity.BaseFragActivity
import com.baidu.newbridge.activity.common.LoadingBaseActivity
import com.baidu.newbridge.modules.main.main.contentpreference.model.PreferenceSwitchModel
import com.baidu.newbridge.modules.main.main.contentpreference.model.PreferenceSwitchStatusModel
import com.baidu.newbridge.modules.teen.main.activity.TeenModeMainActivity
import com.baidu.yuexia.R
import com.baidu.yuexia.databinding.ActivitySettingBinding

/**
 * 设置
 */
class SettingActivity :
    LoadingBaseActivity(), ErrorCallback {
    /**
     * Assigned at the start of initExtraViews; reading it before then throws, so every view access
     * depends on that call running first.
     */
    private lateinit var binding: ActivitySettingBinding
    private lateinit var setPresenter: NotificationSettingPresenter
    private var updateManager: UpdateManager? = null
    /**
     * Readable from outside but set only here; it is null before initRotateAnimator and after
     * onDestroy, which is why every use goes through a safe call.
     */
    var rotateAnimator: ObjectAnimator? = null
        private set

    override fun getStatusBarColorRes(): Int {
        return R.color.bridge_title_bar
    }

    override fun getTitleBarColorRes(): Int {
        return R.color.bridge_title_bar
    }

    override fun getFragmentLayoutId(): Int {
        return R.layout.activity_setting
    }

    override fun initExtraViews() {
        // Must come before initRotateAnimator, which targets binding.updateIv, and before any
        // listener setup.
        binding = ActivitySettingBinding.bind(rootView)
        setPresenter = NotificationSettingPresenter(this)
        setTitleText("设置")
        setAllBackground(R.color.bridge_title_bar)
        initRotateAnimator()
        updateManager = UpdateManager(this)
        updateManager!!.setSource("setting")
        // Both outcomes cancel the animator, so the spin started by the update row stops whether
        // the check succeeds, finds nothing or fails.
        updateManager!!.setCallback(object : SimpleAnimatorCallback() {
            override fun onCheckFailed() {
                super.onCheckFailed()
                rotateAnimator?.cancel()
            }

            override fun onCheckFinished(hasUpdate: Boolean) {
                super.onCheckFinished(hasUpdate)
                rotateAnimator?.cancel()
            }
        })
        // The switch starts from the saved value, or off when nothing has been saved yet.
        binding.autoVoiceSW.setChecked(PrefUtil.getBoolean("KEY_SETTING_AUTO_VOICE", false))
        // Each toggle saves the new state, posts a SwitchEvent so subscribers learn it, and logs
        // is_open as "1" for on and "0" for off.
        binding.autoVoiceSW.setOnCheckedChangeListener { _, isChecked ->
            PrefUtil.putBoolean("KEY_SETTING_AUTO_VOICE", isChecked)
            val event = SwitchEvent()
            event.setOpen(isChecked)
            EventBusHelper.getInstance().post(event)
            val params: MutableMap<String, Any?> = java.util.HashMap()
            if (isChecked) {
                params["is_open"] = "1"
            } else {
                params["is_open"] = "0"
            }
            StatisticsUtil.onEventWithParams(
                "setting",
                "autoplay_bgm",
                params
            )
        }
        binding.notificationLayout.setOnClickListener {
            val routeRequest = RouteRequest("set")
            routeRequest.setPage("notificationSet")
            val host = context
            ActivityLauncher.start(host, routeRequest)
            val params: MutableMap<String, Any?> = java.util.HashMap()
            // The logged value is the system notification permission at tap time, read just after
            // the notification page is launched, not a value held by this screen.
            if (NetworkSettingsHelper.isNotificationEnabled(this)) {
                params["is_open"] = "1"
            } else {
                params["is_open"] = "0"
            }
            StatisticsUtil.onEventWithParams(
                "setting",
                "sys_notice",
                params
            )
        }
        // Only when connected is the server switch updated and the cached
        // PreferenceSwitchStatusModel changed, so later readers of ServiceManager see the new
        // activePush. The event is logged either way, even when the switch is being reverted
        // offline.
        binding.activeSW.setOnCheckedChangeListener { buttonView, isChecked ->
            val switchButton = binding.activeSW
            if (checkNetworkAndRevert(switchButton)) {
                PushSettingApi(context).updateSwitch(5, isChecked)
                val data = ServiceManager.getInstance().getData(PreferenceSwitchStatusModel::class.java)
                // The cached data may be absent or of another type; the type check skips the
                // update in that case.
                if (data is PreferenceSwitchStatusModel) {
                    data.activePush = if (isChecked) 1 else 0
                }
            }
            val params: MutableMap<String, Any?> = java.util.HashMap()
            params["is_open"] = if (isChecked) "1" else "0"
            StatisticsUtil.onEventWithParams(
                "setting",
                "container_sending_push",
                params
            )
        }
        binding.recommendSW.setOnCheckedChangeListener { buttonView, isChecked ->
            val switchButton = binding.recommendSW
            // Offline, this returns before the presenter call and before the event, so neither
            // happens for a reverted toggle.
            if (!checkNetworkAndRevert(switchButton)) {
                return@setOnCheckedChangeListener
            }
            // Starts as off and is raised only when checked; for example, turning the switch on
            // sends recommendSwitch 1 and logs is_open "1".
            val params: MutableMap<String, Any?> = LinkedHashMap()
            params["is_open"] = "0"
            var recommendSwitch = 0
            if (isChecked) {
                params["is_open"] = "1"
                recommendSwitch = 1
            }
            setPresenter.updateRecommendSwitch(recommendSwitch)
            StatisticsUtil.onEventWithParams(
                "setting",
                "personalized_recommendation",
                params
            )
        }
        binding.updateLayout.setOnClickListener {
            // The spin starts before the check so the user sees activity until the manager's
            // callback cancels it.
            rotateAnimator?.start()
            updateManager?.checkUpdate(true)
            StatisticsUtil.onEvent(
                "setting",
                "check_update"
            )
        }
        binding.teenModeLayout.setOnClickListener {
            // The lambda runs onBackPressed, so this settings screen closes when the teen-mode
            // flow invokes it.
            TeenModeMainActivity.startReconfirm(context) {
                onBackPressed()
            }
            StatisticsUtil.onEvent("setting", "teen_mode")
        }
        binding.feedbackLayout.setOnClickListener {
            // The query string carries the device id, user id, user name, device brand, model, OS
            // release and network type, each appended as-is without encoding.
            val webUrl = "https://ufosdk.baidu.com/ufosdk/postview/YOUR_FEEDBACK_ID/YOUR_APP_ID?baiducuid=" + DeviceIdUtil.getCuid() + "&uid=" + AccountManager.getInstance().getUid() + "&user=" + AccountManager.getInstance().getUserName() + "&os=android&mobile_brand=" + Build.BRAND + "&model=" + Build.MODEL + "&osvn=" + Build.VERSION.RELEASE + "&nettype=" + NetworkUtil.getNetworkType(this)
            val builder = WebViewConfig()
            builder.setShowTitle(true)
            builder.setHideShare(true)
            builder.setShowLoading(true)
            BrowserLauncher.open(this, webUrl, builder)
            // Feedback, report and account rows all log check_protocol; only protocol_name tells
            // them apart.
            val params = buildProtocolParams("反馈建议")
            StatisticsUtil.onEventWithParams("setting", "check_protocol", params)
        }
        binding.reportLayout.setOnClickListener {
            val webUrl = "https://ufosdk.baidu.com/ufosdk/report/YOUR_REPORT_ID/YOUR_APP_ID?baiducuid=" + DeviceIdUtil.getCuid() + "&uid=" + AccountManager.getInstance().getUid() + "&user=" + AccountManager.getInstance().getUserName() + "&os=android&mobile_brand=" + Build.BRAND + "&model=" + Build.MODEL + "&osvn=" + Build.VERSION.RELEASE + "&nettype=" + NetworkUtil.getNetworkType(this)
            val builder = WebViewConfig()
            builder.setShowTitle(true)
            builder.setHideShare(true)
            builder.setShowLoading(true)
            BrowserLauncher.open(this, webUrl, builder)
            val params = buildProtocolParams("投诉举报")
            StatisticsUtil.onEventWithParams("setting", "check_protocol", params)
        }
        binding.aboutLayout.setOnClickListener {
            val routeRequest = RouteRequest("set")
            routeRequest.setPage("about")
            val host = context
            ActivityLauncher.start(host, routeRequest)
            StatisticsUtil.onEvent(
                "setting",
                "about_yuexia"
            )
        }
        binding.accountLayout.setOnClickListener {
            val routeRequest = RouteRequest("set")
            routeRequest.setPage("accountManger")
            val host = context
            ActivityLauncher.start(host, routeRequest)
            val params = buildProtocolParams("账号管理")
            StatisticsUtil.onEventWithParams("setting", "check_protocol", params)
        }
        binding.logoutLayout.setOnClickListener {
            showLogoutDialog()
            StatisticsUtil.onEvent("setting", "logout")
        }
        StatisticsUtil.onPageShow("setting")
    }

    /**
     * 检查网络, 无网时把开关 revert 回去
     */
    private fun checkNetworkAndRevert(switchButton: SwitchButton): Boolean {
        // Returning false tells the caller to skip its server update; the toast explains why the
        // switch will flip back.
        if (!NetworkUtil.isConnected()) {
            // The flip is posted 100 ms later rather than applied now, so it runs after the
            // current toggle has finished dispatching.
            switchButton.postDelayed({ revertSwitch(switchButton) }, 100L)
            ToastUtil.showToast(getString(R.string.page_data_loader_no_network_msg))
            return false
        }
        return true
    }

    /**
     * 构建协议点击埋点参数
     */
    private fun buildProtocolParams(protocolName: String): HashMap<String, Any> {
        // Holds exactly one entry, the protocol name used to separate the check_protocol events.
        val params = HashMap<String, Any>()
        params["protocol_name"] = protocolName
        return params
    }

    private fun initRotateAnimator() {
        // Rotates the update icon from 0 to 360 degrees each second and repeats forever, so only a
        // cancel call stops it.
        rotateAnimator =
            ObjectAnimator.ofFloat(
                binding.updateIv,
                "rotation",
                *floatArrayOf(0f, 360f)
            )
        rotateAnimator?.setDuration(1000)
        rotateAnimator?.repeatCount = ValueAnimator.INFINITE
    }

    override fun onErrorRetry() {
        setPresenter.loadSwitchStatus()
    }

    /**
     * Only shows the content; the switches keep whatever state they already had.
     */
    override fun onError(errorNo: Int, errorMsg: String) {
        showContent()
    }

    override fun onSuccess(data: Any?) {
        // Results of type PreferenceSwitchModel need no view change here and are dropped.
        if (data is PreferenceSwitchModel) {
            return
        }
        if (data is PreferenceSwitchStatusModel) {
            // Only the value 1 counts as on; any other number, including a missing default, leaves
            // the switch off.
            binding.recommendSW.setChecked(data.recommendSwitch == 1)
            binding.activeSW.setChecked(data.activePush == 1)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels only a running spin, then clears the field so any late callback's safe call does
        // nothing.
        rotateAnimator?.let {
            if (it.isRunning) {
                rotateAnimator?.cancel()
            }
        }
        rotateAnimator = null
        // Releases the update manager after the animator it drives is stopped.
        updateManager?.release()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onStop() {
        super.onStop()
        // Runs on every stop, so the page is tracked each time the screen leaves the foreground,
        // while onPageShow ran once during setup.
        trackPage("setting")
    }

    /**
     * 弹出退出登录确认弹窗
     */
    private fun showLogoutDialog() {
        val dialog = ConfirmDialog2(this)
        dialog.setTitle("确定退出登录？")
        // On confirm, LogoutHelper gets this activity cast to BaseFragActivity; its callback
        // toasts, clears user data, sets result code 10, logs the confirm event and finishes the
        // screen.
        dialog.setPositiveButton("确定") { _, _ ->
            LogoutHelper.logout(context as BaseFragActivity) { success ->
                ToastUtil.showSuccessToast("已退出登录")
                UserDataCleaner.clear()
                // Result code 10 reaches the launching activity once finish runs.
                setResult(10)
                StatisticsUtil.onEvent(
                    "setting",
                    "logout_confirm"
                )
                finish()
            }
        }
        dialog.setNegativeButton("取消") { _, _ ->
            StatisticsUtil.onEvent(
                "setting",
                "logout_close"
            )
        }
        // The dialog cannot be dismissed by back or outside tap, so the user must choose one of
        // the two buttons.
        dialog.setCancelable(false)
        // If show throws, the stack trace is printed and no dialog appears, leaving the screen
        // unchanged.
        try {
            dialog.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    companion object {
        /**
         * 开关切换回去
         */
        private fun revertSwitch(switchButton: SwitchButton) {
            // It flips the current state instead of setting a fixed one; run 100 ms after a user
            // toggle, isChecked holds the new value, so flipping restores the one before.
            switchButton.setChecked(!switchButton.isChecked)
        }
    }
}
