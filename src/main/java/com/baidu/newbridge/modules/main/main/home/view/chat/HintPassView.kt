/*
 * Renders a pass hint card in the chat: it inflates its own layout, shows a model's ranking number
 * and title, blurs the card with an 18dp value and forwards taps on the share area to the options
 * listener held by BaseChatHintView.
 */
package com.baidu.newbridge.modules.main.main.home.view.chat

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView

import com.baidu.newbridge.DensityUtil2
import com.baidu.newbridge.modules.main.main.home.model.chat.HintPassModel
import com.baidu.newbridge.modules.main.main.home.view.chat.base.BaseChatHintView
import com.baidu.yuexia.R

class HintPassView : BaseChatHintView<HintPassModel> {
    private lateinit var titleTv: TextView
    private lateinit var tvRankingNum: TextView


    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun getLayoutId(context: Context): Int {
        return R.layout.view_chat_hint_pass
    }

    override fun initViews(context: Context) {
        titleTv = findViewById(R.id.titleTv)
        tvRankingNum = findViewById(R.id.tvRankingNum)
        // Share taps do nothing unless an options listener has been set, because of the safe call.
        findViewById<View>(R.id.shareLayout).setOnClickListener {
            onItemOptionsListener?.onOptionsClick()
        }

    }
    override fun applyBlur(){
        blurView(findViewById(R.id.blurLayout), DensityUtil2.dp2px(18f))
    }

    override fun setChildView(itemModel: HintPassModel) {
        // Both texts are overwritten on every bind, so nothing from an earlier model remains.
        tvRankingNum.text = itemModel.rankNum
        titleTv.text = itemModel.title
    }
}
