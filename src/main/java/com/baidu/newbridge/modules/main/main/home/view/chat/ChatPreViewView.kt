/*
 * A centred text view that shows a fixed preview notice unless it already has text.
 */
package com.baidu.newbridge.modules.main.main.home.view.chat

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView

/**
 * The notice at the top of a script opened in preview.
 */
class ChatPreViewView : AppCompatTextView {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    init {
        gravity = Gravity.CENTER
        // init runs after the super constructor, so text from the layout attributes is already set
        // and is kept.
        if (text.isNullOrEmpty()) {
            text = "预览模式：对话内容不会被保存"
        }
    }
}
