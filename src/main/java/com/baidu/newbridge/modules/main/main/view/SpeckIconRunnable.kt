/*
 * When run, pulses the speckIv of the given ScriptInputView through KeyboardUtil.
 */
package com.baidu.newbridge.modules.main.main.view

import com.baidu.newbridge.KeyboardUtil

class SpeckIconRunnable internal constructor(private val view: ScriptInputView) : Runnable {
    override fun run() {
        KeyboardUtil.pulse(view.speckIv)
    }
}
