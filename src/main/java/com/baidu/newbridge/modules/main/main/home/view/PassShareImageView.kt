/*
 * Builds a shareable image off screen. renderToBitmap puts the caller's bitmap and a QR code for a
 * URL into the inflated layout, measures and lays out the view by hand at screen width minus 45dp,
 * and draws it into a new ARGB_8888 bitmap. The view does not need to be attached to a window for
 * this.
 */
package com.baidu.newbridge.modules.main.main.home.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.baidu.crm.customui.baseview.BaseView
import com.baidu.newbridge.DensityUtil2
import com.baidu.newbridge.KeyboardUtil
import com.baidu.yuexia.R
import com.google.zxing.BarcodeFormat
import com.google.zxing.common.BitMatrix
import com.google.zxing.qrcode.QRCodeWriter

class PassShareImageView : BaseView {

    private lateinit var image: ImageView
    private lateinit var qrCode: ImageView
    private lateinit var contentLayout: View

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr)

    private fun createQrCode(content: String?): Bitmap {
        val writer = QRCodeWriter()
        val width: Int = DensityUtil2.dp2px(50f)
        val height: Int = DensityUtil2.dp2px(50f)
        val tryBitMap: BitMatrix = writer.encode(content, BarcodeFormat.QR_CODE, width, height)
        // Trims 15% from each edge of the encoded matrix. Example: a 150 px side gives padding 22,
        // size 44, and a 106x106 bitmap copied from matrix cells 22 to 127.
        val padding = (width * 0.15f).toInt()
        val size: Int = (padding * 2).toInt()
        val bitmap =
            Bitmap.createBitmap(width - size, height - size, Bitmap.Config.ARGB_8888)
        for (x in padding until width - padding) {
            for (y in padding until height - padding) {
                val isBlack = tryBitMap.get(x, y)
                bitmap.setPixel(x - padding, y - padding, if (isBlack) Color.BLACK else Color.WHITE)
            }
        }
        return bitmap
    }

    override fun getLayoutId(context: Context?): Int {
        return R.layout.view_pass_share
    }

    override fun init(context: Context?) {
        image = findViewById(R.id.image)
        contentLayout = findViewById(R.id.layout)
        qrCode = findViewById(R.id.qrCode)
    }

    private fun measureView(view: View, width: Int, height: Int) {
        // Always resets the content image's layout params, whichever view is passed in to be
        // measured.
        image.layoutParams = ConstraintLayout.LayoutParams(width, height)
        val widthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY)
        val heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
        view.measure(widthSpec, heightSpec)
        view.layout(0, 0, width, height)
    }

    fun renderToBitmap(bitmap: Bitmap, url: String?): Bitmap {
        image.setImageBitmap(bitmap)
        qrCode.setImageBitmap(createQrCode(url))
        val width: Int = DensityUtil2.getScreenWidth(context) - DensityUtil2.dp2px(45f)
        measureView(image, width, ViewGroup.LayoutParams.WRAP_CONTENT)
        // Measuring and laying out by hand gives this view a size without a parent, and draw needs
        // that size.
        measureView(this, width, ViewGroup.LayoutParams.WRAP_CONTENT)
        val size: IntArray = KeyboardUtil.getViewSize(this)
        val canvasBitmap = Bitmap.createBitmap(size[0], size[1], Bitmap.Config.ARGB_8888)
        draw(Canvas(canvasBitmap))
        // Clears the image so the view no longer refers to the caller's bitmap; the returned
        // bitmap holds its own copy of the drawing.
        image.setImageBitmap(null)
        return canvasBitmap
    }
}
