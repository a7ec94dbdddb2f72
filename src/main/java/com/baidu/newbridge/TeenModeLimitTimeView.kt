/*
 * A dialog queue step that shows the teen mode exit hint only during rest hours and then moves on
 * to the next step.
 */
package com.baidu.newbridge

/**
 * Last step of the home dialog queue: in teen mode during the rest hours the blocking exit
 * dialog is shown (TeenModeDialogs.checkAndShowExitHint).
 */
class TeenModeLimitTimeView : BaseDialog() {

    override fun shouldShow(): Boolean {
        return TeenModeManager.isTeenModeOn() && TeenModeManager.isRestrictedTime()
    }

    override fun showDialog() {
        TeenModeDialogs.checkAndShowExitHint(context)
        next()
    }
}
