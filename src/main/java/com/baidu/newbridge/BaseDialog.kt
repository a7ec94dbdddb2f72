/*
 * State of one queued dialog step, as set and read by DialogManager.
 */
package com.baidu.newbridge

import android.content.Context

/**
 * One step of a DialogManager queue. A step is shown only when shouldShow() is true; showDialog()
 * (by default buildDialog()) shows it, and the step calls next() or onDialogFinish() once the user
 * is done with it, which moves the queue on.
 */
abstract class BaseDialog {

    /**
     * Set by the manager before the step is shown; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var context: Context
        internal set

    internal var manager: DialogManager? = null

    /**
     * Set by the manager: whether the dialogs of this queue may be cancelled by back or outside
     * taps.
     */
    var isCancelable = true
        internal set

    /**
     * Guards next() so that a dismiss and a button that both end the step advance the queue only
     * once.
     */
    private var finished = false

    /**
     * The step's work is done (for example the choice was saved).
     */
    var isDone = false
        /**
         * Separate from finishing: a step can end without being done.
         */
        private set

    open fun shouldShow(): Boolean = true

    open fun showDialog() {
        buildDialog()
    }

    open fun buildDialog() {}

    fun markDone() {
        isDone = true
    }

    /**
     * Ends this step and shows the next one; only the first call counts.
     */
    fun next() {
        if (finished) {
            return
        }
        finished = true
        // Without a manager the step is only marked finished.
        manager?.onDialogFinished(this)
    }

    fun onDialogFinish() {
        next()
    }

    internal fun reset() {
        // Lets the manager run the same step again.
        finished = false
    }
}
