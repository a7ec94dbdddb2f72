/*
 * Shows the teen-mode dialogs: a timed hint offering to turn the mode on, a notice during
 * restricted hours, and a notice when a feature is blocked. Leaving the mode always goes through
 * TeenModeSetPwdActivity's password entry. When that flow reports back,
 * TeenModeManager.isTeenModeOn decides whether the dialog comes back or the caller is released.
 * The public check methods gate each dialog on TeenModeManager state, and the hint also requires a
 * logged-in account.
 */
package com.baidu.newbridge

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.baidu.newbridge.application.NewBridgeApplication
import com.baidu.newbridge.modules.teen.main.activity.TeenModeMainActivity
import com.baidu.newbridge.modules.teen.pwd.activity.TeenModeSetPwdActivity
import com.baidu.yuexia.R

object TeenModeDialogs {

    /**
     * onSetDone runs when the password screen reports back, whatever the outcome; callers recheck
     * isTeenModeOn themselves.
     */
    private fun openSetPassword(context: Context, onSetDone: () -> Unit) {
        TeenModeSetPwdActivity.startEnterPwd(context) {
            onSetDone.invoke()
        }
    }

    private fun showOrClose(dialog: Dialog) {
        // Any exception from show is swallowed, so a dialog that cannot be shown is skipped
        // silently.
        try {
            dialog.show()
        } catch (_: Exception) {
        }
    }

    private fun showExitTeenModeDialog(context: Context) {
        val dialog = CommonDialog(context)
        dialog.setMessage("您正在使用青少年模式，每晚22点至次日6点为休息时间哦～")
        dialog.setTitle("退出青少年模式")
        dialog.setConfirmText("我知道了")
        // The dialog cannot be dismissed by back or outside touch. Confirming goes through the
        // password flow and re-shows this dialog while teen mode is still on. Cancelling ends the
        // process.
        dialog.setCancelable(false)
        dialog.setButtonListener(object : DialogButtonListener {
            override fun onConfirm(view: View) {
                openSetPassword(context) {
                    if (TeenModeManager.isTeenModeOn()) {
                        dialog.show()
                    } else {
                        dialog.dismiss()
                    }
                }
            }

            override fun onCancel(view: View) {
                System.exit(0)
            }

        })
        dialog.show()
    }

    private fun showHintDialog(
        context: Context,
        showCallBack: () -> Unit,
        clickOpenTeenModeCallBack: () -> Unit,
        clickCancelCallBack: () -> Unit
    ) {
        val contentView =
            LayoutInflater.from(context).inflate(R.layout.teen_mode_hint_dialog, null)
        val dialog = DialogFactory.create(context, contentView, "", false)
        try {
            showOrClose(dialog!!)
        } catch (e: Exception) {
        }
        // Runs even if showing the dialog failed, because show errors are swallowed above.
        showCallBack.invoke()
        // Opening teen mode dismisses the hint, notifies the caller, then starts the reconfirm
        // screen.
        contentView.findViewById<View>(R.id.linOpenTeenMode).setOnClickListener {
            try {
                dialog.dismiss()
            } catch (e: Exception) {
            }
            clickOpenTeenModeCallBack.invoke()
            TeenModeMainActivity.startReconfirm(context) {}
        }
        contentView.findViewById<View>(R.id.agreeTv).setOnClickListener {
            try {
                dialog.dismiss()
            } catch (e: Exception) {
            }
            clickCancelCallBack.invoke()
        }
        try {
            // Hides the cancel button inside the created dialog's window, so only the two buttons
            // in contentView remain.
            dialog.window?.decorView?.findViewById<TextView>(R.id.ba_cancel_btn)?.visibility = View.GONE
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // The hint closes itself after five seconds
            Handler(Looper.getMainLooper()).postDelayed({
                try { dialog.dismiss() } catch (_: Exception) {}
            }, 5000)
            // Runs in finally, so the hint is recorded as shown even when hiding the cancel button
            // throws.
            TeenModeManager.markHintShown()
        }
    }

    fun checkAndShowExitHint(context: Context) {
        if (TeenModeManager.isRestrictedTime()) {
            showExitTeenModeDialog(context)
        }
    }

    fun checkAndShowHint(
        context: Context,
        showCallBack: () -> Unit,
        clickOpenTeenModeCallBack: () -> Unit,
        clickCancelCallBack: () -> Unit
    ) {
        if (TeenModeManager.isHintEnabled()
            && AccountManager.getInstance().isLogin()
            && TeenModeManager.isHintTime()
        ) {
            showHintDialog(context, showCallBack, clickOpenTeenModeCallBack, clickCancelCallBack)
        }
    }

    fun applyTeenModeState(activity: Activity) {
        // Acts only when teen mode is on, pushing that state into the shared view model; when it
        // is off, nothing is changed.
        if (TeenModeManager.isTeenModeOn()) {
            val app = activity.application as NewBridgeApplication
            TeenModeManager.setTeenMode(true, app.getSharedViewModel())
        }
    }

    fun showTeenModeRestricted(context: Context, callBack: (Boolean) -> Unit) {
        // The callback gets true once the password flow has turned teen mode off. While teen mode
        // remains on, it gets false and the dialog is shown again. Cancelling only dismisses, with
        // no callback.
        val dialog = CommonDialog(context)
        dialog.setMessage("青少年模式下无法使用此功能")
        dialog.setConfirmText("我知道了")
        dialog.setTitle("退出青少年模式")
        dialog.setButtonListener(object : DialogButtonListener {
            override fun onCancel(view: View) {
                dialog.dismiss()
            }

            override fun onConfirm(view: View) {
                dialog.dismiss()
                openSetPassword(context) {
                    if (TeenModeManager.isTeenModeOn()) {
                        dialog.show()
                        callBack.invoke(false)
                    } else {
                        callBack.invoke(true)
                    }
                }
            }
        })
        dialog.show()
    }
}
