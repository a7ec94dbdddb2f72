/*
 * Reveals text one code point every 50 ms after an optional delay, driven by two runnables posted
 * on the view. setData and setDataAll first cancel both, so two typing loops never run at once;
 * leaving the window shows the whole text.
 */
package com.baidu.newbridge.view.textview.typer

import android.content.Context
import android.util.AttributeSet

/**
 * 聊天消息的打字机文字：setData在延时后逐字显示，开始和结束通过OnTextPrintListener回调；
 * setDataAll直接显示全部文字
 */
class TypewriterView : TypewriterTextView {

    private var fullText: String = ""
    private var typedLength = 0
    private var startDelayTime = 0L
    /**
     * True from the first step until the text is complete or typing is cancelled.
     */
    private var typing = false

    private val startRunnable = Runnable {
        typing = true
        startTyping(this)
        typeNext()
    }

    private val typeRunnable = Runnable { typeNext() }

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * setData开始打字前的延时(毫秒)
     */
    fun setStartDelayTime(time: Long) {
        // Negative delays become 0.
        startDelayTime = if (time > 0) time else 0
    }

    fun setData(data: String) {
        cancelTyping()
        fullText = data
        typedLength = 0
        text = ""
        postDelayed(startRunnable, startDelayTime)
    }

    fun setDataAll(data: String) {
        cancelTyping()
        fullText = data
        typedLength = data.length
        text = data
    }

    private fun typeNext() {
        // The last step reposts nothing and calls stopTypewriter.
        if (typedLength >= fullText.length) {
            typing = false
            stopTypewriter()
            return
        }
        // 按字符(含emoji等代理对)前进一个
        typedLength = fullText.offsetByCodePoints(typedLength, 1)
        // For "a😀b" the length goes 0, 1, 3, 4, so half of a surrogate pair is never shown.
        text = fullText.substring(0, typedLength)
        postDelayed(typeRunnable, TYPE_INTERVAL)
    }

    private fun cancelTyping() {
        removeCallbacks(startRunnable)
        removeCallbacks(typeRunnable)
        typing = false
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // 离开窗口时直接显示全部文字并结束，避免回调丢失
        if (typing || typedLength < fullText.length) {
            // Also runs when the start delay has not yet passed, since typedLength is still behind
            // fullText.
            cancelTyping()
            typedLength = fullText.length
            text = fullText
            stopTypewriter()
        }
    }

    companion object {
        private const val TYPE_INTERVAL = 50L
    }
}
