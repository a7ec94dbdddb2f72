/*
 * Wraps the whole of a string in a single span and returns it, ready to set on a TextView. Nothing
 * is cached: every call builds a new SpannableString.
 */
package com.baidu.newbridge

import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.text.style.StyleSpan
import android.view.View

/**
 * 生成可点击文字与带字体样式的文字
 */
object ClickableSpanFactory {
    /**
     * 指定颜色、无下划线的可点击文字，点击时执行 onClick；所在 TextView 需设置 LinkMovementMethod
     */
    @JvmStatic
    fun create(text: String, color: String, onClick: () -> Unit): SpannableString {
        val spannable = SpannableString(text)
        // The colour is parsed once, here, so a malformed colour string throws before any span is
        // set, rather than at draw time.
        val textColor = Color.parseColor(color)
        spannable.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                onClick()
            }

            // This overrides the default link look, so the text takes the given colour instead of
            // the theme's link colour, and no underline is drawn.
            override fun updateDrawState(ds: TextPaint) {
                ds.color = textColor
                ds.isUnderlineText = false
            }
        }, 0, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return spannable
    }

    /**
     * style 为 Typeface 的样式：1 粗体、2 斜体、3 粗斜体
     */
    @JvmStatic
    fun createStyleText(text: String, style: Int): SpannableString {
        val spannable = SpannableString(text)
        // The span runs from 0 to the text's length, so empty text gets an empty span and shows no
        // style.
        spannable.setSpan(StyleSpan(style), 0, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return spannable
    }
}
