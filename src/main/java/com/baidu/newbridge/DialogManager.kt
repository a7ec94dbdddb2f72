/*
 * Holds an ordered list of BaseDialog steps and a cursor. addDialog wires each step to this
 * manager and its context. dismiss starts the walk once, and each shown step reports back through
 * onDialogFinished, which moves the cursor past steps that decline to show. The cancelable flag is
 * copied onto each step just before it shows.
 */
package com.baidu.newbridge

import android.content.Context

/**
 * Runs the first-run dialogs of a page one after another, in the order they were added. The
 * queue waits while the page covers itself with its loading view; dismiss() removes that cover
 * and starts the queue. Steps whose shouldShow() is false are skipped.
 */
class DialogManager(private val context: Context) {

    private val dialogs = ArrayList<BaseDialog>()
    private var cancelable = true
    /**
     * -1 means nothing has been shown yet; showNext pre-increments, so the first step it checks is
     * 0.
     */
    private var index = -1
    private var started = false

    fun setCancelable(cancelable: Boolean) {
        this.cancelable = cancelable
    }

    fun addDialog(dialog: BaseDialog?) {
        if (dialog == null) {
            return
        }
        dialog.context = context
        dialog.manager = this
        dialogs.add(dialog)
    }

    /**
     * The page's cover is gone: the queue starts, once.
     */
    fun dismiss() {
        if (started) {
            return
        }
        started = true
        showNext()
    }

    /**
     * Becomes true once the cursor has run past the last step; for example, three steps that are
     * all skipped leave index at 3.
     */
    fun isFinished(): Boolean = started && index >= dialogs.size

    internal fun onDialogFinished(dialog: BaseDialog) {
        // Only the step on screen moves the queue on.
        if (index in dialogs.indices && dialogs[index] === dialog) {
            showNext()
        }
    }

    private fun showNext() {
        while (++index < dialogs.size) {
            val dialog = dialogs[index]
            if (dialog.shouldShow()) {
                dialog.isCancelable = cancelable
                dialog.reset()
                dialog.showDialog()
                return
            }
        }
    }
}
