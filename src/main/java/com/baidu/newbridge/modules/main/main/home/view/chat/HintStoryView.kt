/*
 * Shows a story hint card with a title and an optional summary capped at three lines. Each bind
 * resets the card to its collapsed state. The summary text view then reports back through its
 * show-more listener, which sets isOpen and reveals the expand icon. After that, a tap on the card
 * opens the story detail instead of going to the content click listener.
 */
package com.baidu.newbridge.modules.main.main.home.view.chat

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.baidu.newbridge.DensityUtil2
import com.baidu.newbridge.StoryDetailHelper
import com.baidu.newbridge.modules.main.main.home.model.chat.HintStoryModel
import com.baidu.newbridge.modules.main.main.home.view.chat.base.BaseChatHintView
import com.baidu.newbridge.view.textview.MaxLinesTextView
import com.baidu.yuexia.R

class HintStoryView : BaseChatHintView<HintStoryModel> {


    private lateinit var tvTitle: TextView
    private lateinit var tvContent: MaxLinesTextView
    private lateinit var openMore: ImageView
    /**
     * Set only by the show-more listener and reset on each bind; it decides where a card tap goes.
     */
    private var isOpen = false

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun getLayoutId(context: Context): Int {
        return R.layout.view_chat_hint_story
    }

    override fun initViews(context: Context) {
        tvTitle = findViewById(R.id.tvTitle)
        tvContent = findViewById(R.id.tvContent)
        tvContent.setOpenWidth(context.resources.getDimensionPixelSize(R.dimen.iOS28px))
        tvContent.maxLines = 3
        openMore = findViewById(R.id.openMore)
    }
    override fun applyBlur(){
        val blurParent = findViewById<View>(R.id.blurLayout)
        // Tags the blur container with this view under the alpha_parent_type key before blurring
        // it with an 18dp value.
        blurParent?.setTag(R.id.alpha_parent_type, this)

        blurView(findViewById(R.id.blurLayout), DensityUtil2.dp2px(18f))
    }



    override fun setChildView(itemModel: HintStoryModel) {
        tvTitle.text = itemModel.name
        // Reset before the listeners are attached so a previous model's expanded state does not
        // carry over.
        isOpen = false
        openMore.visibility = View.GONE
        if (!TextUtils.isEmpty(itemModel.abstract)) {
            setOnClickListener {
                if (isOpen) {
                    StoryDetailHelper().open(context, itemModel)
                } else {
                    onContentClickListener?.onClick(
                        this
                    )
                }
            }
            tvContent.setOnShowMoreListener { isClose: Boolean ->
                if (isClose) {
                    isOpen = true
                    openMore.visibility = View.VISIBLE
                }
            }
            tvContent.visibility = View.VISIBLE
            tvContent.setData("故事简介：" + itemModel.abstract)
        } else {
            // With no summary the content view is hidden and no click listener is installed here.
            tvContent.visibility = View.GONE
        }
    }
}
