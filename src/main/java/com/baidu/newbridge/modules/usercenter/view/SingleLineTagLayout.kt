/*
 * setTags replaces all children with styled TextViews. onMeasure adds up their widths with gaps
 * until the next tag would overflow, and onLayout walks the same order, placing each tag left to
 * right and centred vertically until one no longer fits.
 */
package com.baidu.newbridge.modules.usercenter.view

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.baidu.yuexia.R

/**
 * Tags on one line, in order; the tags that no longer fit in the width are left out.
 */
class SingleLineTagLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ViewGroup(context, attrs, defStyleAttr) {

    /**
     * Gap in pixels, added only between tags, never before the first.
     */
    private val spacing = dp(6f)

    fun setTags(tags: List<String>) {
        removeAllViews()
        tags.forEach { tag ->
            val tv = TextView(context)
            tv.text = tag
            tv.gravity = Gravity.CENTER
            tv.maxLines = 1
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
            tv.setTextColor(ContextCompat.getColor(context, R.color.user_tag_text))
            tv.setBackgroundResource(R.drawable.bg_single_line_tag)
            tv.setPadding(dp(8f), dp(3f), dp(8f), dp(3f))
            addView(tv, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val maxWidth = MeasureSpec.getSize(widthMeasureSpec) - paddingLeft - paddingRight
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        var used = 0
        var height = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            // Each tag is measured at its natural width, so a long tag is never squeezed to fit.
            measureChild(child, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), heightMeasureSpec)
            // e.g. with widths 40 and 50 and an 18 px gap, the second tag needs 68, giving used
            // 108.
            val needed = (if (used == 0) 0 else spacing) + child.measuredWidth
            // With an UNSPECIFIED width every tag counts; otherwise the loop stops at the first
            // overflow, so a shorter tag after it is not counted either.
            if (widthMode != MeasureSpec.UNSPECIFIED && used + needed > maxWidth) {
                break
            }
            used += needed
            height = maxOf(height, child.measuredHeight)
        }
        setMeasuredDimension(
            resolveSize(used + paddingLeft + paddingRight, widthMeasureSpec),
            resolveSize(height + paddingTop + paddingBottom, heightMeasureSpec)
        )
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // Repeats the fit test against the final width, including the gaps through left, and stops
        // at the first overflow as onMeasure does.
        val maxRight = r - l - paddingRight
        var left = paddingLeft
        var full = false
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            val right = left + child.measuredWidth
            if (full || right > maxRight) {
                // The first tag past the line's end and all after it are laid out empty, so they
                // are not drawn.
                full = true
                child.layout(0, 0, 0, 0)
                continue
            }
            // Centres the tag in the height left after padding, e.g. 60 px inner height and a 40
            // px tag give paddingTop plus 10.
            val top = paddingTop + (b - t - paddingTop - paddingBottom - child.measuredHeight) / 2
            child.layout(left, top, right, top + child.measuredHeight)
            left = right + spacing
        }
    }

    private fun dp(value: Float): Int {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, resources.displayMetrics).toInt()
    }
}
