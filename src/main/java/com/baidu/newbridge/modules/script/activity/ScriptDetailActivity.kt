/*
 * Full-screen activity that shows one script agent, chosen by the agentId string parameter, in a
 * ScriptWebView paired with a ScriptInputView. All setup happens in init, which points both views
 * at the same agent and binds each view to the other. It also attaches the tip view to the web
 * view and installs a ScriptInputListener on the input. The other lifecycle hooks are empty.
 */
package com.baidu.newbridge.modules.script.activity

import android.view.View
import com.baidu.newbridge.activity.BaseFragActivity
import com.baidu.newbridge.modules.main.main.home.model.ScriptListItemModel
import com.baidu.newbridge.modules.main.main.view.ScriptInputView
import com.baidu.newbridge.modules.main.main.view.ScriptWebView
import com.baidu.yuexia.R

class ScriptDetailActivity : BaseFragActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_script_detail
    }

    override fun initView() {

    }

    override fun initListener() {
    }

    override fun initObserver() {
    }

    override fun init() {
        setStatusBarColor(R.color.transparent)
        val agentId = getStringParam("agentId")
        val webView = findViewById<ScriptWebView>(R.id.scriptWebView)
        webView.setPageLoadingBg(R.color.script_black)
        webView.loadScript(agentId, true)
        val inputView = findViewById<ScriptInputView>(R.id.scriptEdit)
        // The input view gets only the agentId, wrapped in an otherwise default
        // ScriptListItemModel.
        val data = ScriptListItemModel()
        data.agentId = agentId
        inputView.setData(data)
        // Binding runs both ways, so each view holds a reference to the other before the listener
        // is installed.
        inputView.bindWebView(webView)
        webView.bindInputView(inputView)
        val tip = findViewById<View>(R.id.aiTip)
        webView.bindAiTip(tip)
        inputView.setOnInputSendListener(ScriptInputListener(webView, inputView))
    }

    override fun isFullScreen(): Boolean {
        return true
    }

    override fun getStatusBarColor(): Int {
        return R.color.black
    }

    override fun initData() {
    }

    companion object
}
