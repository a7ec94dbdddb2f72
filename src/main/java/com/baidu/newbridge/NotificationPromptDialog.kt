/*
 * Prompt asking the user to turn on system notifications. It is shown at most once, because the
 * stored flag is cleared as soon as the dialog is displayed.
 */
package com.baidu.newbridge

import android.content.DialogInterface
import com.baidu.yuexia.R

/**
 * 开启系统通知的弹窗
 */
class NotificationPromptDialog : BaseDialog() {

    companion object {
    }

    /**
     * Shows only while the stored flag (true by default) is set and notifications are still
     * disabled.
     */
    override fun shouldShow(): Boolean {
        return PrefUtil.getBoolean("SHOW_NOTIFICATION_DIALOG", true)
            && !NetworkSettingsHelper.isNotificationEnabled(context)
    }

    override fun showDialog() {
        val dialog = ConfirmDialog2(context)
        dialog.setTitle("开启消息通知")
        dialog.setTitleSize(16)
        dialog.setSubTitleSize(14)
        dialog.setSubTitle("不错过「月匣」的每一次活动，还有机会获得活动奖励哦~", R.color._848691)
        dialog.setMainButtonTextColor(R.color._000311)
        dialog.setMainButtonTextSize(15)
        dialog.setDeputyButtonTextColor(R.color._884DFF)
        dialog.setDeputyButtonTextSize(15)
        dialog.setSubTitleGravity(17)
        // Both buttons end with onDialogFinish; only the main button opens the notification
        // settings first.
        dialog.setDeputyButton("暂不开启", DialogInterface.OnClickListener { _, _ ->
            onDialogFinish()
        })
        dialog.setMainButton("立即开启", DialogInterface.OnClickListener { _, _ ->
            NetworkSettingsHelper.openNotificationSettings(context)
            onDialogFinish()
        })
        dialog.show()
        PrefUtil.putBoolean("SHOW_NOTIFICATION_DIALOG", false)
    }
}
