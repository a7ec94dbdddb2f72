/*
 * Draws a TextView's plain-string text itself, one code point at a time. Text between half- or
 * full-width brackets uses a gray italic paint, wrapped lines are spread to the content width, and
 * lines are spaced to fill the measured height. When setData gives more than maxLines lines, the
 * last visible line and everything after it start out transparent. A main-thread Handler then
 * raises transIndex on each tick and redraws, so characters appear one by one. When the reveal
 * reaches a line start, onDraw pauses ticks and scrolls one line with a short Animation, whose end
 * restarts the ticks.
 */
package com.baidu.newbridge.view.textview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Typeface
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.Layout
import android.text.TextPaint
import android.util.AttributeSet
import android.view.animation.Animation
import android.view.animation.Transformation
import androidx.appcompat.widget.AppCompatTextView
import com.baidu.newbridge.ColorHelper
import kotlin.math.min

class SCTextView : AppCompatTextView {
    private var mViewWidth = 0 // TextView宽度
    /**
     * Baseline of the line being drawn; onDraw starts it at textSize and adds getCusLineHeight per
     * drawn line.
     */
    private var mLineY = 0f

    /**
     * Paint for the next glyph; it carries bracket and transparent state from line to line within
     * one draw.
     */
    private var curPaint: TextPaint = paint
    private var grayPaint: TextPaint
    private var transPaint: TextPaint
    private var scrollSpace = 0     // 滚动间距
    private var scrollBottom = false // 只绘制底部maxLines行
    /**
     * Counted in UTF-16 units: zero until drawScaleText first finds the hidden part, then raised
     * by charSize per tick.
     */
    private var transIndex = 0      // 渐变起始位置
    private var transX = 0f
    private var transTop = 0f
    private lateinit var handler: Handler
    private var anim: Animation? = null
    private var lastInterpolatedTime = 0f // 记录上次的动画进程
    private var lastScrollY = 0
    /**
     * UTF-16 offset of the glyph being drawn, counted across all lines of one onDraw.
     */
    private var curShowLength = 0 // 当前显示位置
    private var scLineHeight = 0
    private var checkTrans = false // 是否校验渐变
    private var curScrollDy = 0 // 当前已滚动距离
    private var canScroll = false // 可以滚动
    private var canCallback = true // 可以回调
    /**
     * UTF-16 length of the code point at the reveal edge, so one tick steps over a whole surrogate
     * pair.
     */
    private var charSize = 1
    var startTyperTime = 3000L // 打字机启动延时
    var onSCTextTyperListener: OnSCTextTyperListener? = null

    companion object {
        const val MSG_TYPER = 0
        const val TYPER_TIME = 100L
    }

    private fun callProgress(transX: Float, transTop: Float) {
        this.transTop = transTop
        this.transX = transX
        onSCTextTyperListener?.onProgress(transX, transTop)
    }

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context, attrs, defStyleAttr
    )

    init {
        paint.color = currentTextColor
        grayPaint = TextPaint(paint)
        transPaint = TextPaint(paint)
        // A transparent copy still advances glyphs by their widths, so hidden text keeps its
        // place.
        transPaint.color = Color.TRANSPARENT
        grayPaint.color = ColorHelper.withAlpha(0x848691, 100)
        val typeface = paint.typeface
        if (typeface != null && typeface.isBold) {
            grayPaint.typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD_ITALIC)
        } else {
            grayPaint.typeface = Typeface.create(Typeface.DEFAULT, Typeface.ITALIC)
        }
        val looper = Looper.getMainLooper()
        // Bound to the main looper so each tick runs on the UI thread, where invalidate is
        // allowed.
        handler = object : Handler(looper) {
            override fun handleMessage(msg: Message) {
                if (msg.what == MSG_TYPER) {
                    // Example: text length 50, transIndex 49, charSize 1 gives 50, still
                    // rescheduled; the next tick gives 51 and sends onFinish.
                    transIndex += charSize
                    val isVisibleTrans = transIndex <= text.length
                    canScroll = true
                    // 允许回调
                    canCallback = true
                    invalidate()
                    if (isVisibleTrans) {   // 显示渐变
                        handler.sendEmptyMessageDelayed(MSG_TYPER, TYPER_TIME)
                    } else {
                        onSCTextTyperListener?.onFinish()
                    }
                }
            }
        }
    }

    /**
     * 检测括号类型变更画笔
     */
    private fun checkLintTextPaint(s: String) {
        // Used only for lines skipped in bottom mode, so the first drawn line starts with the
        // right bracket paint.
        var i = 0
        while (i < s.length) {
            val codePoint = s.codePointAt(i)
            val charValue = Character.toChars(codePoint)
            val mark = String(charValue)
            when (mark) {
                "(", "（" -> if (curPaint == paint) curPaint = grayPaint
                ")", "）" -> if (curPaint == grayPaint) curPaint = paint
            }
            i += Character.charCount(codePoint)
        }
    }

    private fun drawScaleText(
        canvas: Canvas,
        s: String,
        justify: Boolean,
        lineNumber: Int,
    ) {
        var x = 0f
        var d = 0f
        var i = 0
        while (i < s.length) {
            val codePoint = s.codePointAt(i)
            val charValue = Character.toChars(codePoint)
            val mark = String(charValue)
            d += grayPaint.measureText(mark)
            i += Character.charCount(codePoint)
        }
        val length = measuredWidth - paddingLeft - paddingRight
        var space = 0f
        // Leftover width is spread over s.length - 1 gaps; example: width 300, text 280, 11 chars
        // gives 2 px per gap.
        if (justify && s.length > 1 && !s.contains("\n")) {
            val sumSpace = length - d
            space = sumSpace / (s.length - 1)
        } else if (s.length > 1 && !s.contains("\n") && length < d) {
            val sumSpace = length - d
            space = sumSpace / (s.length - 1)
        }
        // Squeezing is capped per gap; with textSize 40 no gap goes below -6 px.
        if (space < -textSize * 0.15f) space = -textSize * 0.15f

        var j = 0
        while (j < s.length) {
            val codePoint = s.codePointAt(j)
            val charValue = Character.toChars(codePoint)
            val mark = String(charValue)
            val step = Character.charCount(codePoint)
            val width = grayPaint.measureText(mark)
            // Reveal applies only in setData mode, to the 1-based line maxLines and every line
            // below it.
            if (checkTrans && maxLines > 0 && lineNumber >= maxLines) {
                if (transIndex == 0) {
                    canScroll = true
                    // On the first pass the hidden part starts at this line's last glyph;
                    // transIndex takes its offset and the first tick waits startTyperTime.
                    if (j == s.length - 1) {
                        curPaint = transPaint
                        transIndex = curShowLength
                        charSize = step
                        if (!handler.hasMessages(MSG_TYPER)) {
                            handler.sendEmptyMessageDelayed(MSG_TYPER, startTyperTime)
                        }
                        if (canCallback) {
                            onSCTextTyperListener?.onStart()
                            callProgress(x, (maxLines - 1f) * getCusLineHeight())
                        }
                        canCallback = false
                    }
                } else if (curShowLength + 1 >= transIndex) {
                    if (canCallback) {
                        callProgress(x, (maxLines - 1f) * getCusLineHeight())
                        canCallback = false
                        charSize = step
                    }
                    curPaint = transPaint
                }
            }
            // Both brackets end up gray; while curPaint is transparent neither switch applies.
            when (mark) {
                "(", "（" -> {
                    if (curPaint == paint) curPaint = grayPaint
                    canvas.drawText(mark, x, mLineY, curPaint)
                }
                ")", "）" -> {
                    canvas.drawText(mark, x, mLineY, curPaint)
                    if (curPaint == grayPaint) curPaint = paint
                }
                else -> {
                    canvas.drawText(mark, x, mLineY, curPaint)
                }
            }
            curShowLength += step
            x += width + space
            j += step
        }
    }

    private fun getCusLineHeight(): Int {
        if (scLineHeight != 0) return scLineHeight
        val descent = paint.fontMetricsInt.descent
        val ascent = paint.fontMetricsInt.ascent
        val leading = paint.fontMetricsInt.leading
        // Fits the visible lines to the content height; example: height 300, glyph height 60, four
        // lines gives (300 - 60) / 3 = 80.
        if (layout != null && layout.lineCount > 1) {
            scLineHeight =
                if (maxLines > 1 && maxLines != Int.MAX_VALUE) {
                    (measuredHeight - paddingTop - paddingBottom -
                            (descent - ascent + Math.abs(leading))) / (min(
                        layout.lineCount,
                        maxLines
                    ) - 1)
                } else {
                    (measuredHeight - paddingTop - paddingBottom -
                            (descent - ascent + Math.abs(leading))) / (layout.lineCount - 1)
                }
            return scLineHeight
        }
        scLineHeight = lineHeight
        return scLineHeight
    }

    private fun resetParam() {
        // Leaves reveal mode on with no pending reveal, scroll or cached line height; the other
        // setters turn checkTrans off afterwards.
        canCallback = true
        checkTrans = true
        scrollBottom = false
        scLineHeight = 0
        transIndex = 0
        scrollSpace = 0
        canScroll = false
        curScrollDy = 0
        lastInterpolatedTime = 0f
        // Any running scroll and pending tick from the previous text are dropped so they cannot
        // advance the reveal of the new text.
        anim?.setAnimationListener(null)
        anim = null
        handler.removeMessages(MSG_TYPER)
    }

    private fun startScrollAnim() {
        handler.removeMessages(MSG_TYPER)
        lastInterpolatedTime = 0f
        curScrollDy = 0
        anim = object : Animation() {
            override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
                if (curScrollDy < scrollSpace) {
                    // Turns progress into whole-pixel steps that total exactly scrollSpace;
                    // example: space 80, progress 0.5, 30 px done gives scrollBy(0, 10).
                    var scrollDy = (scrollSpace * interpolatedTime).toInt() - curScrollDy
                    if (curScrollDy + scrollDy > scrollSpace) {
                        scrollDy = scrollSpace - curScrollDy
                        curScrollDy = scrollSpace
                    } else {
                        curScrollDy += scrollDy
                    }
                    scrollBy(0, scrollDy)
                    lastInterpolatedTime = interpolatedTime
                }
            }
        }
        anim!!.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}
            override fun onAnimationEnd(animation: Animation) {
                anim = null
                // With anim null again, onDraw may start the next line scroll.
                setAnimation(anim)
                handler.sendEmptyMessageDelayed(MSG_TYPER, TYPER_TIME)
            }

            override fun onAnimationRepeat(animation: Animation) {}
        })
        anim!!.duration = 200
        setAnimation(anim)
        startAnimation(anim)
        lastScrollY = scrollY
    }

    override fun onDraw(canvas: Canvas) {
        mLineY = 0f
        curShowLength = 0
        var lineCount = 0
        curPaint = paint
        mViewWidth = measuredWidth
        mLineY += textSize.toInt()
        val layout = layout
        // Spanned text or a missing layout falls back to normal TextView drawing.
        if (text is String && layout != null) {
            val str = text.toString()
            lineCount = layout.lineCount

            // When all lines fit, there is nothing to reveal, so onFinish is sent once in setData
            // mode.
            if (maxLines > 0 && maxLines != Int.MAX_VALUE && lineCount <= maxLines) {
                if (canCallback && checkTrans) {
                    onSCTextTyperListener?.onFinish()
                    canCallback = false
                }
            }
            var startIndex = 0
            for (i in 0 until lineCount) {
                val lineStart = layout.getLineStart(i)
                val lineEnd = layout.getLineEnd(i)
                val ellipsisCount = layout.getEllipsisCount(i) // 末尾省略符
                var line = str.substring(lineStart, lineEnd)
                if (layout.ellipsizedWidth > 0 && i == lineCount - 1
                    && i == maxLines - 1 && ellipsisCount > 0
                ) {
                    line = str.substring(lineStart, lineEnd - ellipsisCount) + "..."
                }
                // Skipped lines do not advance mLineY, so the last maxLines lines are drawn from
                // the top.
                if (scrollBottom && maxLines != Int.MAX_VALUE
                    && maxLines > 0 && i < lineCount - maxLines
                ) {
                    // 顶部省略的行不绘制，只更新括号画笔状态
                    checkLintTextPaint(line)
                    continue
                }
                if (i == lineCount - 1) {
                    drawScaleText(canvas, line, false, i + 1)
                } else {
                    drawScaleText(canvas, line, true, i + 1)
                }
                // startIndex is where line i starts; when the reveal counter equals it and no
                // scroll runs, the view scrolls one line.
                if (canScroll && transIndex > 0 && transIndex == startIndex
                    && anim == null
                ) {
                    scrollSpace = getCusLineHeight()
                    canScroll = false
                    startScrollAnim()
                }
                startIndex += line.length
                mLineY += getCusLineHeight().toFloat()
            }
        } else {
            super.onDraw(canvas)
        }
        if (anim != null) {
            // During a scroll the reported top moves up by the distance scrolled since it began.
            onSCTextTyperListener?.onProgress(transX, transTop - (scrollY - lastScrollY))
        }
    }

    /**
     * 设置文本，展示最后一页（如果有动画，则最后一页执行渐变动画）
     */
    fun setData(data: String) {
        resetParam()
        text = data
    }

    /**
     * 设置文本，展示所有内容（不用判断是否有滚动）
     */
    fun setDataAll(data: String) {
        resetParam()
        checkTrans = false
        scrollBottom = false
        text = data
    }

    /**
     * 设置文本，设置滚动到底部
     */
    fun setDataAndBottom(data: String) {
        resetParam()
        checkTrans = false
        scrollBottom = true
        text = data
    }

    fun setGrayTextColor(color: Int) {
        grayPaint.color = color
    }

    override fun setTextColor(color: Int) {
        super.setTextColor(color)
        // Only paint follows the new color; grayPaint and transPaint keep theirs.
        paint.color = currentTextColor
    }
}
