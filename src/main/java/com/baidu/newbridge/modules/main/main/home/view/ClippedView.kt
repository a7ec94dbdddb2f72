/*
 * Fills its whole bounds with one rounded rectangle in a single paint color. Both the corner
 * radius and the color trigger a redraw when set.
 */
package com.baidu.newbridge.modules.main.main.home.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/**
 * A translucent rounded panel drawn behind a bubble's title row (role name and play button).
 */
class ClippedView : View {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    /**
     * Translucent black until setPanelColor replaces it.
     */
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#33000000") }
    private val rect = RectF()
    private var corner = 0f

    /**
     * Draws the panel over the whole view with the given corner radius in px.
     */
    fun setTargetRectAndCorner(corner: Int) {
        // Only the radius is taken here. The rectangle is always the view's own bounds, recomputed
        // in onDraw.
        this.corner = corner.toFloat()
        invalidate()
    }

    fun setPanelColor(color: Int) {
        paint.color = color
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Recomputed on every draw so size changes apply. A corner of 0 gives square corners.
        rect.set(0f, 0f, width.toFloat(), height.toFloat())
        canvas.drawRoundRect(rect, corner, corner, paint)
    }
}
