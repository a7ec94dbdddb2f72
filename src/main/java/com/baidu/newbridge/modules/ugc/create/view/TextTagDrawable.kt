/*
 * Draws a pill-shaped tag for a Drawable: an optional bitmap icon followed by a black text label
 * on a white rounded background. The init block measures the label and fixes the tag's width and
 * its 18dp height once, so later changes to the paint or icon do not resize it. draw() reuses the
 * baseline and width stored at construction and redraws in the same fixed bounds.
 */
package com.baidu.newbridge.modules.ugc.create.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.text.TextPaint
import com.baidu.newbridge.DensityUtil2
import com.baidu.newbridge.application.NewBridgeApplication

class TextTagDrawable(private val context: Context, private val name:String, private var icon:Bitmap?) : Drawable(){
    private val textPaint = TextPaint()
    private val backgroundPaint = Paint()
    /**
     * Height in pixels for 18dp; it is reported as the minimum height and forced into the bounds
     * on every draw.
     */
    private val height = DensityUtil2.dpToPx(context, 18f)
    /**
     * Text baseline in pixels, measured from the top of the tag; draw() falls back to 12.7dp only
     * while this is still 0.
     */
    private var baselineY: Float = 0f
    private var  width = 0
    private val sizeContext = context

    init {
        textPaint.textSize = DensityUtil2.dpToPx(context, 11f).toFloat()
        textPaint.color = Color.parseColor("#000000")
        textPaint.isAntiAlias = true
        textPaint.isDither = true

        val fontMetrics: Paint.FontMetrics = textPaint.fontMetrics
        val top = fontMetrics.ascent
        val bottom = fontMetrics.descent
        // Centres the text box vertically. For example, height 18, ascent -10 and descent 3 give a
        // text box 13 high and a baseline of 10 + (18 - 13) / 2 = 12.5.
        baselineY = (-top + (height - (bottom - top)) / 2)

        // With no icon the tag is the text width plus 8dp. With an icon it also reserves
        // ICON_SPACING (12dp) for the bitmap and uses 10dp of extra padding.
        width = if (icon == null) {
            (textPaint.measureText(name).toInt() + DensityUtil2.dpToPx(8f))
        }else{
            (textPaint.measureText(name) + ICON_SPACING + DensityUtil2.dpToPx(10f)).toInt()
        }
        // Top is 0 and bottom is height here; draw() sets the bottom to height before it uses the
        // bounds.
        bounds = Rect(0, 0, width, height)

        backgroundPaint.color = Color.parseColor("#FFFFFF")
        backgroundPaint.style = Paint.Style.FILL
        backgroundPaint.isAntiAlias = true
    }
    override fun draw(canvas: Canvas) {
        // Resets the bounds on each draw, so any bounds set from outside never change the drawn
        // size.
        bounds.bottom = height
        bounds.right = width
        // Uses a fixed 45px corner radius, not a dp value, so how round the ends look depends on
        // the screen density.
        canvas.drawRoundRect(RectF(bounds), 45f, 45f, backgroundPaint)

        canvas.save()
        val offsetX =  DensityUtil2.dpToPx(sizeContext, 4f)
        val offsetY =  DensityUtil2.dpToPx(sizeContext, 3f)
        // The icon is drawn at its own pixel size with its top-left corner at (4dp, 3dp). The text
        // then starts at 4dp + 12dp + 2dp = 18dp.
        icon?.let {
            canvas.drawBitmap(it, offsetX.toFloat(), offsetY.toFloat(), textPaint)
            // Stores the 12.7dp fallback in baselineY, so every later draw reuses it.
            if(baselineY == 0f){
                baselineY = DensityUtil2.dpToPx(context, 12.7f).toFloat()
            }
            canvas.drawText(name, (offsetX + ICON_SPACING + DensityUtil2.dpToPx(2f)).toFloat(), baselineY, textPaint)
        }?: run{
            // The path without an icon uses the fallback without storing it.
            if(baselineY == 0f){
                canvas.drawText(name, offsetX.toFloat(), DensityUtil2.dpToPx(12.7f).toFloat(), textPaint)
            }else{
                canvas.drawText(name, offsetX.toFloat(), baselineY, textPaint)
            }
        }
        canvas.restore()
    }

    override fun getMinimumHeight(): Int {
        return height
    }

    override fun getMinimumWidth(): Int {
        return width
    }

    override fun getOpacity(): Int {
        return PixelFormat.TRANSLUCENT
    }

    /**
     * Alpha and colour filters are accepted but have no effect on drawing.
     */
    override fun setAlpha(alpha: Int) {}

    override fun setColorFilter(colorFilter: ColorFilter?) {}

    companion object {
        /**
         * Computed once from the application context when the companion is first used, and shared
         * by all instances.
         */
        val ICON_SPACING = DensityUtil2.dpToPx(NewBridgeApplication.context, 12f)
    }

}
