/*
 * Draws a linear gradient only over the opaque pixels of a bitmap, stretched into the padded area.
 * init stores the colours, direction and bitmap. onDraw builds the gradient shader lazily, and the
 * shader is dropped whenever the colours or the size change, so it is rebuilt against the current
 * bounds.
 */
package com.baidu.newbridge.view.imageview

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View

/**
 * 把一张图的形状用颜色填充显示：只在图片不透明的部分(图片与颜色的交集)画出渐变色
 */
class IntersectionImageView : View {

    private var bitmap: Bitmap? = null
    private var startColor = 0
    private var endColor = 0
    private var horizontal = true
    /**
     * Bitmap filtering smooths the picture when it is scaled to the view.
     */
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
    private val colorPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val dstRect = RectF()

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    init {
        // SRC_IN keeps the gradient only where the layer already has pixels and takes its alpha
        // from them.
        colorPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
    }

    /**
     * @param startColor 渐变起始色(ARGB，不带透明度时按不透明处理)
     * @param endColor   渐变结束色
     * @param horizontal true为从左到右渐变，false为从上到下
     * @param bitmap     提供形状的图片
     */
    fun init(startColor: Long, endColor: Long, horizontal: Boolean, bitmap: Bitmap?) {
        this.startColor = toColor(startColor)
        this.endColor = toColor(endColor)
        this.horizontal = horizontal
        this.bitmap = bitmap
        colorPaint.shader = null
        invalidate()
    }

    private fun toColor(color: Long): Int {
        val value = color.toInt()
        // Example: 0xFF5500 is at most 0xFFFFFF and becomes 0xFFFF5500, while 0x80FF5500 keeps its
        // own alpha. A colour with a written alpha of 00 is the same number as one without alpha,
        // so it comes out opaque too.
        return if (color <= 0xFFFFFFL) value or -0x1000000 else value
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // The gradient's endpoints follow the padded bounds, so a resize needs a new shader.
        colorPaint.shader = null
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val bmp = bitmap ?: return
        if (width == 0 || height == 0 || bmp.isRecycled) {
            return
        }
        dstRect.set(
            paddingLeft.toFloat(), paddingTop.toFloat(),
            (width - paddingRight).toFloat(), (height - paddingBottom).toFloat()
        )
        if (colorPaint.shader == null) {
            colorPaint.shader = if (horizontal) {
                LinearGradient(dstRect.left, 0f, dstRect.right, 0f, startColor, endColor, Shader.TileMode.CLAMP)
            } else {
                LinearGradient(0f, dstRect.top, 0f, dstRect.bottom, startColor, endColor, Shader.TileMode.CLAMP)
            }
        }
        // 先画图片的形状，再用SRC_IN只在形状内画颜色
        val layer = canvas.saveLayer(0f, 0f, width.toFloat(), height.toFloat(), null)
        // The whole bitmap is stretched into the padded rectangle without keeping its aspect
        // ratio. The layer saved above confines SRC_IN to these pixels rather than to whatever
        // lies behind the view.
        canvas.drawBitmap(bmp, Rect(0, 0, bmp.width, bmp.height), dstRect, paint)
        canvas.drawRect(dstRect, colorPaint)
        canvas.restoreToCount(layer)
    }
}
