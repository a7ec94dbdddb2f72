/*
 * Lets the user turn five push notification categories on or off. Each switch is bound to a
 * numeric type. Toggling a switch sends that type and state through PushSettingApi when the
 * network is up, and always reports a statistics event. Loaded status arrives through onSuccess,
 * which sets each switch and then greys out and disables all of them if system notifications are
 * off. Tapping a greyed switch opens the system settings.
 */
package com.baidu.newbridge.modules.main.main.set.activity

import android.app.Dialog
import android.view.LayoutInflater
import android.widget.TextView
import com.baidu.crm.customui.SwitchButton
import com.baidu.newbridge.DialogBuilder
import com.baidu.newbridge.DialogFactory
import com.baidu.newbridge.ErrorCallback
import com.baidu.newbridge.NetworkSettingsHelper
import com.baidu.newbridge.NetworkUtil
import com.baidu.newbridge.NotificationSettingPresenter
import com.baidu.newbridge.PushSettingApi
import com.baidu.newbridge.StatisticsUtil
import com.baidu.newbridge.ToastUtil
import com.baidu.newbridge.activity.common.LoadingBaseActivity
import com.baidu.newbridge.modules.main.main.contentpreference.model.PreferenceSwitchStatusModel
import com.baidu.yuexia.R

class MsgSetActivity : LoadingBaseActivity(), ErrorCallback {

    private var notificationDialog: Dialog? = null
    private lateinit var presenter: NotificationSettingPresenter
    /**
     * Filled in bindSwitch order. onSuccess and refreshSwitchState walk this list, so a switch
     * that is not bound here is never updated.
     */
    private val switchButtons = ArrayList<SwitchButton>()

    override fun getFragmentLayoutId(): Int = R.layout.activity_msg_setting

    override fun initExtraViews() {
        setTitleText("消息通知设置")
        setAllBackground(R.color.bridge_title_bar)
        presenter = NotificationSettingPresenter(this)

        // The number is the type sent to the server and the key used in reportPushSetting, so the
        // two places must agree; for example, followSW uses 6 and reports follow_push.
        bindSwitch(findViewById(R.id.likeSW) ,1)
        bindSwitch(findViewById(R.id.followSW) ,6)
        bindSwitch(findViewById(R.id.chatSW) ,2)
        bindSwitch(findViewById(R.id.auditSW) ,3)
        bindSwitch(findViewById(R.id.yunYingSW) ,4)
        if (!NetworkSettingsHelper.areNotificationsEnabled(context)) {
            showNoNotificationDialog()
        }
    }

    private fun bindSwitch(button: SwitchButton, type: Int) {
        val activity = this
        // The listener's own argument goes in as the fourth parameter and the bound button as the
        // second, so inside onSwitchChecked btn is the bound switch.
        button.setOnCheckedChangeListener { btn, isChecked ->
            onSwitchChecked(activity, button, type, btn, isChecked)
        }
        button.setOnTouchClickListener {
            onDisabledSwitchClick(button, activity)
        }
        switchButtons.add(button)
    }

    private fun onSwitchChecked(
        activity: MsgSetActivity,
        btn: SwitchButton,
        type: Int,
        button: SwitchButton,
        isChecked: Boolean
    ) {
        // Without a connection the update is skipped and the switch is flipped back, but the event
        // below is still reported with the requested state.
        if (activity.checkNetwork(btn)) {
            PushSettingApi(activity.context).updateSwitch(type, isChecked)
        }
        activity.reportPushSetting(type, isChecked)
    }

    private fun onDisabledSwitchClick(button: SwitchButton, activity: MsgSetActivity) {
        // A disabled switch is recognised by the 0.4 alpha set in refreshSwitchState, so this
        // check depends on that value staying below 1.
        if (button.getAlpha() < 1) {
            NetworkSettingsHelper.openNotificationSettings(activity.context)
        }
    }

    private fun checkNetwork(btn: SwitchButton): Boolean {
        if (!NetworkUtil.isConnected()) {
            btn.postDelayed({ revertCheck(btn) }, 100)
            ToastUtil.show(getString(R.string.page_data_loader_no_network_msg))
            return false
        }
        return true
    }

    private fun revertCheck(btn: SwitchButton) {
        btn.setChecked(!btn.isChecked())
    }

    override fun onRestart() {
        super.onRestart()
        // Runs when the user comes back, for example from the system notification settings, so the
        // greyed state follows the current permission.
        refreshSwitchState()
    }

    override fun onSuccess(data: Any?) {
        if (data is PreferenceSwitchStatusModel) {
            switchButtons.forEach {
                if (it.getId() == R.id.likeSW) {
                    // A null field or any value other than 1 shows the switch as off; for example,
                    // a likePush of 0 or null leaves likeSW unchecked.
                    it.setChecked(data.likePush != null && data.likePush == 1)

                } else if (it.getId() == R.id.followSW) {
                    it.setChecked(data.focusPush != null && data.focusPush == 1)

                } else if (it.getId() == R.id.chatSW) {
                    it.setChecked(data.chatPush != null && data.chatPush == 1)

                } else if (it.getId() == R.id.auditSW) {
                    it.setChecked(data.auditPush != null && data.auditPush == 1)

                } else if (it.getId() == R.id.yunYingSW) {
                    it.setChecked(data.activityPush != null && data.activityPush == 1)
                }
            }
            refreshSwitchState()
        }
    }

    private fun refreshSwitchState() {
        if (NetworkSettingsHelper.areNotificationsEnabled(context)) {
            switchButtons.forEach {
                it.setAlpha(1f)
                it.setSwitchEnable(true)
            }
        } else {
            switchButtons.forEach {
                it.setAlpha(0.4f)
                it.setSwitchEnable(false)
            }
        }
    }

    private fun showNoNotificationDialog() {
        val contentView = LayoutInflater.from(context).inflate(R.layout.dialog_notification_no_open, null)
        val activity = this
        contentView.findViewById<TextView>(R.id.cancel).setOnClickListener { onDialogCancelClick(activity) }
        val okBtn = contentView.findViewById<TextView>(R.id.ok)
        okBtn.setSelected(true)
        okBtn.setOnClickListener { onDialogOkClick(activity) }
        val builder = DialogBuilder()
        builder.setCancelable(true)
        builder.setContentView(contentView)
        // Kept so that both dialog buttons can dismiss it. If showDialog returns null, the safe
        // calls in the click handlers do nothing.
        notificationDialog =
            DialogFactory.showDialog(this, builder)
    }

    private fun onDialogCancelClick(activity: MsgSetActivity) {
        activity.notificationDialog?.dismiss()
    }

    private fun onDialogOkClick(activity: MsgSetActivity) {
        NetworkSettingsHelper.openNotificationSettings(activity.context)
        activity.notificationDialog?.dismiss()
    }

    override fun onErrorRetry() {
        // Hides the loading state and asks the presenter for the switch status again; the result
        // comes back through onSuccess or onError.
        hideLoading()
        presenter.loadSwitchStatus()
    }

    override fun onError(i: Int, msg: String) {
        showLoading(msg)
    }

    private fun reportPushSetting(type: Int, check: Boolean) {
        val params = HashMap<String?, Any?>()
        // is_open is sent as the string 1 or 0, and a type outside the five codes reports nothing.
        params["is_open"] = if (check) "1" else "0"
        when (type) {
            1 ->
                StatisticsUtil.reportEvent("notice_setting", "like_push", params)

            6 ->
                StatisticsUtil.reportEvent("notice_setting", "follow_push", params)

            2 ->
                StatisticsUtil.reportEvent("notice_setting", "chat_push", params)

            3 ->
                StatisticsUtil.reportEvent("notice_setting", "audit_result_push", params)

            4 ->
                StatisticsUtil.reportEvent("notice_setting", "hot_activity_push", params)

        }
    }
}
