/*
 * A hint card that shows the chapter number and title from the model and, when a goal is set, a
 * goal line. Its layout is inflated and its background blurred on the first bind.
 */
package com.baidu.newbridge.modules.main.main.home.view.chat

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import com.baidu.newbridge.DensityUtil2
import com.baidu.newbridge.modules.main.main.home.model.chat.HintChapterModel
import com.baidu.newbridge.modules.main.main.home.view.chat.base.BaseChatHintView
import com.baidu.yuexia.R

/**
 * The chapter card: "第 N 章" with the chapter's title and its goal.
 */
class HintChapterView : BaseChatHintView<HintChapterModel> {
    private lateinit var titleTv: TextView
    private lateinit var goalTv: TextView

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun getLayoutId(context: Context): Int {
        return R.layout.view_chat_hint_chapter
    }

    override fun initViews(context: Context) {
        titleTv = findViewById(R.id.chapterTitleTv)
        goalTv = findViewById(R.id.chapterGoalTv)
    }

    override fun applyBlur() {
        blurView(findViewById(R.id.blurLayout), DensityUtil2.dp2px(18f))
    }

    override fun setChildView(itemModel: HintChapterModel) {
        // idx counts from 0.
        val title = "第 ${itemModel.idx + 1} 章"
        // Two spaces separate the number from the title, and an empty or null title leaves the
        // number alone; for example, idx 0 with title A shows the chapter-1 label, two spaces,
        // then A.
        titleTv.text = if (TextUtils.isEmpty(itemModel.title)) title else "$title  ${itemModel.title}"
        // An empty or null goal hides the goal line instead of showing the prefix alone.
        if (TextUtils.isEmpty(itemModel.goal)) {
            goalTv.visibility = View.GONE
        } else {
            goalTv.visibility = View.VISIBLE
            goalTv.text = "本章目标：" + itemModel.goal
        }
    }
}
