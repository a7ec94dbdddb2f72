/*
 * Cuts text to maxLines once it is laid out and tells the listener whether it did. setData shows
 * the full text and posts applyMaxLines, which keeps the lines before the last allowed one, then
 * ellipsizes that last line to the width left after padding and openWidth.
 */
package com.baidu.newbridge.view.textview

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * 超过maxLines时截断文字并以"…"结尾，最后一行末尾留出openWidth宽度(给"展开"图标)。
 * 截断与否通过onShowMoreListener告知，参数为true表示文字被截断
 */
class MaxLinesTextView : AppCompatTextView {

    private var openWidth = 0
    private var fullText: CharSequence? = null
    private var onShowMoreListener: ((Boolean) -> Unit)? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * 最后一行末尾预留的宽度(px)
     */
    fun setOpenWidth(openWidth: Int) {
        this.openWidth = openWidth
    }

    fun setOnShowMoreListener(listener: (Boolean) -> Unit) {
        this.onShowMoreListener = listener
    }

    fun setData(data: String?) {
        fullText = data
        text = data
        // 行数要等布局完成才知道，在下一次布局后截断
        post { applyMaxLines() }
    }

    private fun applyMaxLines() {
        val full = fullText ?: return
        val layout = layout ?: return
        val limit = maxLines
        // maxLines reads Int.MAX_VALUE with no limit set and -1 for a pixel height limit; both,
        // like text that fits, mean no cut.
        if (limit <= 0 || limit == Int.MAX_VALUE || layout.lineCount <= limit) {
            onShowMoreListener?.invoke(false)
            return
        }
        val lastStart = layout.getLineStart(limit - 1)
        val lastEnd = layout.getLineEnd(limit - 1)
        val available = (width - paddingLeft - paddingRight - openWidth).toFloat()
        // 最后一行去掉换行后，按可用宽度截断并加省略号
        val lastLine = full.subSequence(lastStart, lastEnd).toString().trimEnd('\n')
        val ellipsized = TextUtils.ellipsize(lastLine + ELLIPSIS, paint, available, TextUtils.TruncateAt.END)
        // Appending the ellipsis when it is missing makes a cut text always end with one.
        val end = if (ellipsized.toString().endsWith(ELLIPSIS)) ellipsized else "$ellipsized$ELLIPSIS"
        text = full.subSequence(0, lastStart).toString() + end
        onShowMoreListener?.invoke(true)
    }

    companion object {
        private const val ELLIPSIS = "…"
    }
}
