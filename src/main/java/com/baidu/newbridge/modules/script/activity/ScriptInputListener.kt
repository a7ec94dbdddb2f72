/*
 * Shifts focus from the paired ScriptInputView to its ScriptWebView whenever progress reported by
 * the input is below 100.
 */
package com.baidu.newbridge.modules.script.activity

import com.baidu.newbridge.InputListener
import com.baidu.newbridge.modules.main.main.view.ScriptInputView
import com.baidu.newbridge.modules.main.main.view.ScriptWebView

class ScriptInputListener(private val webView: ScriptWebView, private val inputView: ScriptInputView) :
    InputListener {
    override fun onInputChanged(text: String?) {
    }

    override fun onProgressChanged(progress: Int) {
        // At 100 or more nothing happens, so focus stays where it was.
        if (progress < 100) {
            webView?.requestFocus()
            inputView.clearFocus()
        }
    }
}
