/*
 * Mirrors the presenter's chat mode on a label and, on tap, flips the bound ScriptView between
 * talk and immersive modes. After switching, it posts a ChatChangeEvent and tells the operate
 * listener. Both the script view and the input view are optional, and taps do nothing until a
 * script view is set.
 */
package com.baidu.newbridge.modules.main.main.home.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView
import com.baidu.newbridge.ChatMode
import com.baidu.newbridge.EventBusHelper
import com.baidu.newbridge.OnOperateListener
import com.baidu.newbridge.modules.main.main.event.ChatChangeEvent
import com.baidu.newbridge.modules.main.main.view.ScriptInputView
import com.baidu.yuexia.R

/**
 * The switch between the immersive and the talk mode of the bound script page. It shows the mode
 * a tap switches to.
 */
class ChatModelChangeView : FrameLayout {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    private val modeTv: TextView
    private var scriptView: ScriptView? = null
    private var inputView: ScriptInputView? = null
    private var onOperateListener: OnOperateListener? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.view_chat_model_change, this, true)
        modeTv = findViewById(R.id.modeTv)
        // Starts with the immersive label until a script view is bound.
        updateMode(ChatMode.TYPE_IMMERSE)
        setOnClickListener { switchMode() }
    }

    fun setScriptView(scriptView: ScriptView?) {
        this.scriptView = scriptView
        // With no view or presenter bound, the label falls back to immersive.
        updateMode(scriptView?.scriptPresenter?.chatMode ?: ChatMode.TYPE_IMMERSE)
    }

    fun setInputView(inputView: ScriptInputView?) {
        this.inputView = inputView
    }

    fun setOnOperateListener(listener: OnOperateListener?) {
        onOperateListener = listener
    }

    fun updateMode(mode: ChatMode) {
        // Talk shows "沉浸". Every other mode, back included, shows "对话".
        modeTv.text = if (mode == ChatMode.TYPE_TALK) "沉浸" else "对话"
    }

    /**
     * Back mode (picking a message to restart from) cannot be switched.
     */
    private fun switchMode() {
        // Without a bound script view, taps are ignored.
        val view = scriptView ?: return
        val current = view.scriptPresenter.chatMode
        if (current == ChatMode.TYPE_BACK) {
            return
        }
        // Talk goes to immersive, and immersive goes to talk.
        val next = if (current == ChatMode.TYPE_TALK) ChatMode.TYPE_IMMERSE else ChatMode.TYPE_TALK
        // Focus is cleared before the mode changes.
        inputView?.clearFocus()
        view.setChatModel(next)
        updateMode(next)
        // the home page of this activity lets pull-to-refresh work in immerse mode only
        EventBusHelper.getInstance().post(ChatChangeEvent(context.hashCode().toString(), next))
        onOperateListener?.onModeChanged(next)
    }
}
