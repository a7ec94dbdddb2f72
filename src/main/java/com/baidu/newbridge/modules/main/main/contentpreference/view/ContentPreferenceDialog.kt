/*
 * Shows a one-time content preference dialog. shouldShow returns the "KEY_CONTENT_PREFERENCE"
 * flag, which defaults to true. buildDialog sets up a ContentPreferenceView in full mode and
 * starts loading the list, but the dialog only appears once that list loads; at that point the
 * flag is cleared and callback.onConfirm fires. A load error calls next() without ever showing the
 * dialog. Saving calls markDone, dismisses the dialog and reports onSkip, and every dismissal then
 * runs next() followed by callback.onDismiss.
 */
package com.baidu.newbridge.modules.main.main.contentpreference.view

import android.app.Dialog
import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.baidu.newbridge.BaseDialog
import com.baidu.newbridge.DialogBuilder
import com.baidu.newbridge.DialogCallback
import com.baidu.newbridge.DialogFactory
import com.baidu.newbridge.DialogStyles
import com.baidu.newbridge.PrefUtil
import com.baidu.newbridge.PreferenceListener
import com.baidu.newbridge.modules.main.main.contentpreference.model.PreferenceListModel
import com.baidu.yuexia.R

class ContentPreferenceDialog : BaseDialog() {

    var callback: DialogCallback? = null

    /**
     * Copied into the view inside buildDialog, so setFirstAgentId must be called before the dialog
     * is built.
     */
    private var firstAgentId: String? = null

    fun setFirstAgentId(firstAgentId: String?) {
        this.firstAgentId = firstAgentId
    }

    override fun shouldShow(): Boolean {
        val first = PrefUtil.getBoolean("KEY_CONTENT_PREFERENCE", true)
        return first
    }

    private fun onDismissed(dialog: DialogInterface) {
        next()
        callback?.onDismiss()
    }

    override fun buildDialog() {
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_content_preference, null)
        val builder = DialogBuilder()
        builder.setView(view)
        builder.setStyle(DialogStyles.DEFAULT)
        // The dialog is created here but not shown; DialogPreferenceListener.onLoaded shows it
        // once the preference list arrives.
        val dialog = DialogFactory.create(context, builder)
        val contentPreferenceView = view.findViewById<ContentPreferenceView>(R.id.contentPreferenceView)
        contentPreferenceView.firstAgentId = firstAgentId
        contentPreferenceView.setViewType(ContentPreferenceView.fullMode)
        contentPreferenceView.listener = DialogPreferenceListener(dialog, this)
        view.findViewById<TextView>(R.id.jumpTv).setOnClickListener {
            dismissDialog(dialog, it)
        }
        // This also fires for the dismiss in onSaved and for the skip button, so both paths end in
        // next() and callback.onDismiss.
        dialog.setOnDismissListener {
            onDismissed(it)
        }
        contentPreferenceView.getPreferenceList()
    }

    /**
     * Bridges view events to the dialog. A successful load shows it and clears the one-time flag,
     * a failure moves on without showing it, and a save finishes and dismisses it.
     */
    private class DialogPreferenceListener(private val dialog: Dialog, private val preferenceDialog: ContentPreferenceDialog) :
        PreferenceListener {

        override fun onLoading() {

        }

        override fun onLoaded(data: PreferenceListModel) {
            dialog.show()
            PrefUtil.putBoolean("KEY_CONTENT_PREFERENCE", false)
            preferenceDialog.callback?.onConfirm(null)
        }

        override fun onError(code: Int, msg: String?) {
            preferenceDialog.next()
        }

        override fun onSaved() {
            preferenceDialog.markDone()
            dialog.dismiss()
            preferenceDialog.callback?.onSkip()
        }
    }

    companion object {

        private fun dismissDialog(dialog: Dialog, view: View) {
            dialog.dismiss()
        }
    }

}
