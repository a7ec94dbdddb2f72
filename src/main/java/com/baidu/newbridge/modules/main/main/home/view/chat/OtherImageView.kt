/*
 * Renders an image chat item in the frame from BaseChatOtherView. The layout comes from
 * getContentLayoutId, and initContentView finds the image. setChildView binds each
 * OtherImageModel: it sizes the image from the model's width and height under a screen-based cap,
 * rounds its corners and loads its URL.
 */
package com.baidu.newbridge.modules.main.main.home.view.chat

import android.content.Context
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import com.baidu.crm.customui.imageview.CornerImageViewV2
import com.baidu.newbridge.DensityUtil
import com.baidu.newbridge.ImageSizeUtil
import com.baidu.newbridge.modules.main.main.home.model.chat.OtherImageModel
import com.baidu.newbridge.modules.main.main.home.model.chat.OtherTextModel
import com.baidu.newbridge.modules.main.main.home.view.chat.base.BaseChatOtherView
import com.baidu.yuexia.R

class OtherImageView : BaseChatOtherView<OtherImageModel> {

    lateinit var ivContent: CornerImageViewV2
    private var clContent: ConstraintLayout? = null

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    override fun getContentLayoutId(context: Context): Int {
        return R.layout.view_chat_other_image
    }

    override fun initContentView(context: Context) {
        ivContent = findViewById(R.id.ivContent)
        clContent = findViewById(R.id.clContent)
    }

    override fun applyErrorStyle() {

    }

    override fun playText(itemModel: OtherTextModel) {

    }

    override fun setChildView(itemModel: OtherImageModel) {
        // The cap is screen width times 314/414 in integer math, e.g. a 1080 px screen gives
        // 1080*314/414 = 819 px.
        val size = DensityUtil.getScreenWidth(context) * 314 / 414
        ImageSizeUtil.resizeView(ivContent, itemModel.width, itemModel.height, size)

        ivContent.setCorner(DensityUtil.dp2px(10.44f))
        // The tag keeps the URL this view was last bound to, alongside loading it.
        ivContent.tag = itemModel.url
        ivContent.setImageURI(itemModel.url)
    }

    override fun initListeners() {

    }
}
