/*
 * Renders a video chat item by reusing the text bubble layout. initContentView finds tv_content,
 * and setChildView writes the string held in text into it, so the model's own fields are not read.
 */
package com.baidu.newbridge.modules.main.main.home.view.chat

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import com.baidu.newbridge.modules.main.main.home.model.chat.OtherTextModel
import com.baidu.newbridge.modules.main.main.home.model.chat.OtherVideoModel
import com.baidu.newbridge.modules.main.main.home.view.chat.base.BaseChatOtherView
import com.baidu.yuexia.R

class OtherVideoView : BaseChatOtherView<OtherVideoModel> {
    var tv: TextView? = null
    /**
     * Shown by setChildView; holds the class name unless a caller assigns another string.
     */
    var text: String? = "OtherVideoView"

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    override fun playText(itemModel: OtherTextModel) {

    }

    override fun getContentLayoutId(context: Context): Int {
        return R.layout.view_chat_other_text
    }

    override fun initContentView(context: Context) {
        tv = findViewById(R.id.tv_content)
    }

    override fun initListeners() {

    }

    override fun applyErrorStyle() {
    }

    override fun setChildView(itemModel: OtherVideoModel) {
        tv?.setText(text)
    }

}
