/*
 * Renders a pass card: a rounded background image under a colour gradient mask, a role image, a
 * count, and caption texts whose wording depends on viewType. bind fills the views and starts
 * loading the two images; each image keeps a 0/1 flag under R.id.tag_first, which becomes 1 when
 * the image loads or is not needed. notifyIfLoaded reports onSuccess to onImageLoadListener only
 * when both flags are 1, and a load failure is reported through onFail, so a host can wait until
 * the card is fully drawn.
 */
package com.baidu.newbridge.modules.main.main.home.view

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.baidu.crm.customui.baseview.BaseLinearView
import com.baidu.crm.customui.imageview.AImageView
import com.baidu.crm.customui.imageview.CornerImageViewV2
import com.baidu.newbridge.DensityUtil2
import com.baidu.newbridge.ImageLoadListener
import com.baidu.newbridge.ImageTransform
import com.baidu.yuexia.R

class PassImageView : BaseLinearView {

    private lateinit var bgIv: CornerImageViewV2
    private lateinit var roleIv: CornerImageViewV2
    private lateinit var maskView: View
    private lateinit var countTv: TextView
    private lateinit var titleTv: TextView
    private lateinit var badgeIv: ImageView
    private lateinit var leftTv: TextView
    private lateinit var rightTv: TextView
    private lateinit var desTv: TextView
    /**
     * Selects the text variant in bind: 1 shows the title and hides the badge, and any other value
     * shows the badge and hides the title. It must be set before bind is called.
     */
    var viewType = 0
    var onImageLoadListener: ImageLoadListener? = null

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    override fun getLayoutId(context: Context?): Int {
        return R.layout.view_pass_image
    }

    override fun init(context: Context) {
        orientation = VERTICAL
        // Lets children draw beyond this view's bounds and padding.
        clipChildren = false
        clipToPadding = false
        bgIv = findViewById(R.id.bgIv)
        roleIv = findViewById(R.id.roleIv)
        maskView = findViewById(R.id.maskView)
        titleTv = findViewById(R.id.titleTv)
        countTv = findViewById(R.id.tvRankingNum)
        badgeIv = findViewById(R.id.imageView4)
        leftTv = findViewById(R.id.leftTv)
        rightTv = findViewById(R.id.rightTv)
        desTv = findViewById(R.id.tvDesc)
        bgIv.setCorner(24)
        bgIv.setImgScaleType(CenterTransform())
        bgIv.setDefaultImg(R.drawable.bg_image_default)
        // Shows the background as soon as it arrives, with no fade-in.
        bgIv.hierarchy.setFadeDuration(0)
        roleIv.setCorner(DensityUtil2.dp2px(24f))
        roleIv.setImgScaleType(TopAlignTransform())
    }

    fun bind(
        title: String?,
        bgUrl: String?,
        maskColor: String?,
        roleUrl: String?,
        count: String?,
        bgImg: Bitmap? = null
    ) {
        // The background flag is settled before the role branch below, so the immediate
        // notifyIfLoaded there sees 1 when the background needed no loading.
        if (!bgUrl.isNullOrEmpty()) {
            if (bgImg != null) {
                // A supplied bitmap is shown at once, so the background counts as loaded
                // right away.
                bgIv.scaleType = ImageView.ScaleType.CENTER_CROP
                bgIv.setImageBitmap(bgImg)
                bgIv.setTag(R.id.tag_first, 1)
            } else {
                loadImage(bgIv, bgUrl)
            }
            val bgDrawable =
                context.getDrawable(R.drawable.bg_pass_mask)?.mutate() as? GradientDrawable
            // A colour such as #123456 becomes a gradient from #00123456 (fully transparent)
            // through #b3123456 (about 70% opacity) to #123456. A colour without # leaves the
            // drawable's own colours in place.
            if (!maskColor.isNullOrEmpty()) {
                if (maskColor.startsWith("#")) {
                    val colorStart = "#00" + maskColor.substring(1)
                    val colorCenter = "#b3" + maskColor.substring(1)
                    bgDrawable?.colors = intArrayOf(
                        Color.parseColor(colorStart), Color.parseColor(
                            colorCenter
                        ), Color.parseColor(maskColor)
                    )
                }
            }
            maskView.background = bgDrawable
        } else {
            bgIv.setTag(R.id.tag_first, 1)
        }
        // The view's context must be an Activity here. When there is no role image or the Activity
        // is finishing, the role counts as loaded and is checked at once, because no load callback
        // will do that.
        if (roleUrl.isNullOrEmpty() || (context as Activity).isFinishing) {
            roleIv.setTag(R.id.tag_first, 1)
            notifyIfLoaded()
        } else {
            loadImage(roleIv, roleUrl)
        }
        countTv.text = count
        titleTv.text = title
        if (viewType == 1) {
            badgeIv.visibility = GONE
            titleTv.visibility = VISIBLE
            leftTv.text = "第 "
            rightTv.text = " 位通关的用户"
            desTv.text = "随便点点就通关，你敢来挑战吗？"
        } else {
            badgeIv.visibility = VISIBLE
            titleTv.visibility = GONE
            leftTv.text = "您是第 "
            rightTv.text = " 位"
            desTv.text = "通关【全部章节】的用户"
        }
        visibility = VISIBLE
    }

    private class TopAlignTransform : ImageTransform {
        override fun transform(
            outTransform: Matrix,
            parentRect: Rect,
            width: Int,
            height: Int,
            focusX: Float,
            focusY: Float
        ): Matrix {
            // Scales the image to fill the parent's width, then shifts it down by 45dp plus half
            // the unused height. Example: for a 300x400 px parent and a 150x100 image, scale is 2,
            // drawn height is 200 and mid is 200, so the offset is 45dp + 100 px.
            val scale: Float = parentRect.width() * 1.0f / width
            val mid = parentRect.height() - height * scale
            outTransform.setScale(scale, scale)
            outTransform
                .postTranslate(
                    0f,
                    DensityUtil2.dp2px(45f) + mid * 0.5f
                )
            return outTransform
        }
    }

    // Notifies the listener once both the role image and the background image are loaded
    private fun notifyIfLoaded() {
        if (roleIv.getTag(R.id.tag_first) == 1) {
            if (bgIv.getTag(R.id.tag_first) == 1) {
                onImageLoadListener?.onSuccess()
            }
        }
    }


    class CenterTransform : ImageTransform {
        override fun transform(
            outTransform: Matrix,
            parentRect: Rect,
            width: Int,
            height: Int,
            focusX: Float,
            focusY: Float
        ): Matrix {
            // Uses the same width fit as TopAlignTransform but centres the image vertically. A
            // drawn image taller than the parent gives a negative mid and is cropped evenly at top
            // and bottom.
            val scale: Float = parentRect.width() * 1.0f / width
            val mid = parentRect.height() - height * scale
            outTransform.setScale(scale, scale)
            outTransform
                .postTranslate(
                    0f,
                    mid * 0.5f
                )
            return outTransform
        }
    }

    /**
     * Marks its view loaded and asks the host to check both images; a failure leaves the tag at 0
     * and is passed on to the host's listener.
     */
    private class ImageLoadCallback(
        private val view: AImageView,
        private val host: PassImageView
    ) : ImageLoadListener {
        override fun onSuccess() {
            view.setTag(R.id.tag_first, 1)
            host.notifyIfLoaded()
        }

        override fun onFailure() {
            host.onImageLoadListener?.onFail()
        }

    }

    private fun loadImage(view: AImageView, url: String?) {
        // Resets the flag to 0 first, so a 1 left from an earlier bind does not count this new
        // load as done.
        view.setTag(R.id.tag_first, 0)
        view.setOnImageLoadListener(ImageLoadCallback(view, this))
        view.setImageURI(url)
    }

    companion object
}
