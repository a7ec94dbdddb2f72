/*
 * A hint card inflated from a layout. It shows the model's text and, when the page's script has a
 * current chapter, a finished-chapter line built from that chapter. The chapter is read through
 * the ScriptView passed to setScriptView, so that call must come before setData, or the chapter
 * line stays hidden.
 */
package com.baidu.newbridge.modules.main.main.home.view.chat

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import com.baidu.newbridge.DensityUtil2
import com.baidu.newbridge.modules.main.main.home.model.chat.HintChapterFinishModel
import com.baidu.newbridge.modules.main.main.home.view.ScriptView
import com.baidu.newbridge.modules.main.main.home.view.chat.base.BaseChatHintView
import com.baidu.yuexia.R

/**
 * The card shown when a chapter is passed, naming the chapter of the page that shows it.
 */
class HintChapterFinishView : BaseChatHintView<HintChapterFinishModel> {
    private lateinit var textTv: TextView
    private lateinit var chapterTv: TextView
    private var scriptView: ScriptView? = null

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    fun setScriptView(scriptView: ScriptView?) {
        this.scriptView = scriptView
    }

    override fun getLayoutId(context: Context): Int {
        return R.layout.view_chat_hint_chapter_finish
    }

    override fun initViews(context: Context) {
        textTv = findViewById(R.id.finishTextTv)
        chapterTv = findViewById(R.id.finishChapterTv)
    }

    override fun applyBlur() {
        // Blurs the background behind the blur layout with an 18 dp corner radius, once, when the
        // views are first set up.
        blurView(findViewById(R.id.blurLayout), DensityUtil2.dp2px(18f))
    }

    override fun setChildView(itemModel: HintChapterFinishModel) {
        textTv.text = itemModel.text
        val chapter = scriptView?.scriptPresenter?.scriptModel?.chapter
        if (chapter != null) {
            // idx counts from 0, so idx 2 shows chapter 3.
            chapterTv.text = "第 ${chapter.idx + 1} 章 已完成"
            chapterTv.visibility = VISIBLE
        } else {
            chapterTv.visibility = GONE
        }
    }
}
