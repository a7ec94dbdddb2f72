/*
 * Renders a meme chat item. The layout comes from getContentLayoutId, and initContentView finds
 * the image. setChildView fits the image into a 154 dp square box, rounds its corners and loads
 * the model URL.
 */
package com.baidu.newbridge.modules.main.main.home.view.chat

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import com.baidu.crm.customui.imageview.CornerImageViewV2
import com.baidu.newbridge.DensityUtil
import com.baidu.newbridge.modules.main.main.home.model.chat.OtherMemeModel
import com.baidu.newbridge.modules.main.main.home.model.chat.OtherTextModel
import com.baidu.newbridge.modules.main.main.home.view.chat.base.BaseChatOtherView
import com.baidu.yuexia.R

class OtherMemeView : BaseChatOtherView<OtherMemeModel> {

    lateinit var ivContent: CornerImageViewV2

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    override fun getContentLayoutId(context: Context): Int {
        return R.layout.view_chat_other_meme
    }

    override fun initContentView(context: Context) {
        ivContent = findViewById(R.id.ivContent)
    }

    override fun applyErrorStyle() {

    }

    override fun playText(itemModel: OtherTextModel) {

    }

    /**
     * A fixed 500 by 500 size is passed, so the ratio is 1 and the image fills the full 154 dp
     * square whatever the picture's real size.
     */
    override fun setChildView(itemModel: OtherMemeModel) {
        resizeContent(500, 500)
        ivContent.setCorner(DensityUtil.dpToPx(10.44f))
        ivContent.setImageURI(itemModel.url)
    }

    override fun initListeners() {

    }

    /**
     * Fits a width-to-height ratio into a 154 dp box. Width starts at the maximum and height
     * follows from the ratio; if that height is too tall, height is capped and width shrinks to
     * match. With 154 dp = 462 px, 800x400 gives ratio 2 and 462x231. 400x800 first gives height
     * 924, so it becomes 231x462.
     */
    fun resizeContent(width: Int, height: Int) {
        var maxWidth = DensityUtil.dpToPx(154f)
        var maxHeight = DensityUtil.dpToPx(154f)
        val ratio = width / height.toFloat()
        var w = maxWidth
        var h = (maxWidth / ratio).toInt()
        if (h > maxHeight) {
            w = (maxHeight * ratio).toInt()
            h = maxHeight
        }
        val layoutParams: ViewGroup.LayoutParams? = ivContent.layoutParams
        layoutParams?.width = w
        layoutParams?.height = h
        ivContent.layoutParams = layoutParams
    }
}
