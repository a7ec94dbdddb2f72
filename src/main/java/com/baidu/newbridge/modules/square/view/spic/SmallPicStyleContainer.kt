/*
 * Shows one small-picture section with the same header as the large-picture container, plus a
 * separate section title set through setTitle, and a horizontal card list that does not snap.
 * setData binds the header from the label, then binds the list with topicId converted to a string.
 * Tag chips are cached in the tagLayout's tag field, so rebinding equal tags reuses the views.
 * Cards are spaced by one shared SmallPicSpaceDecoration.
 */
package com.baidu.newbridge.modules.square.view.spic

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.baidu.newbridge.ActivityLauncher
import com.baidu.newbridge.DensityUtils
import com.baidu.newbridge.RouteRequest
import com.baidu.newbridge.StatisticsLogger
import com.baidu.newbridge.modules.square.fragement.SmallPicAdapter
import com.baidu.newbridge.modules.square.model.tab.TabAgentItem
import com.baidu.newbridge.modules.square.model.tab.TabAgentList
import com.baidu.newbridge.modules.square.view.EdgeAwareRecyclerView
import com.baidu.yuexia.R

/**
 * @desc   : 小图滑动样式
 */
class SmallPicStyleContainer : LinearLayout {

    /**
     * The section title is filled only by setTitle, while nameView holds the section name.
     */
    private var title: TextView? = null
    /**
     * A single instance lets bindList remove it and then re-add it.
     */
    private var spaceDecoration = SmallPicSpaceDecoration()
    private var recyclerView: EdgeAwareRecyclerView? = null


    private var tagLayout: LinearLayout? = null
    private var nameView: TextView? = null
    private var hotView: TextView? = null
    private var subtitleView: TextView? = null

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
        super(context, attrs, defStyleAttr) {
        init(context)
    }

    private fun init(context: Context) {
        orientation = VERTICAL
        LayoutInflater.from(context)
            .inflate(R.layout.view_small_pic_style_container, this, true)
        title = findViewById(R.id.title)
        recyclerView = findViewById<EdgeAwareRecyclerView?>(R.id.recycler)?.apply {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        }
        nameView = findViewById(R.id.tvTitle)
        hotView = findViewById(R.id.tvHot)
        subtitleView = findViewById(R.id.tvSubtitle)
        tagLayout = findViewById(R.id.linTag)
    }


    /**
     * Clears the layout first, then adds one bold single-line chip per string with an iOS6px left
     * margin.
     */
    private fun addTags(tagList: List<String>, tagLayout: LinearLayout?) {
        tagLayout?.removeAllViews()
        tagList.forEach {
            val tv = TextView(context).apply {
                setTypeface(null, Typeface.BOLD)
                text = it
                setTextColor(Color.parseColor("#6354F0"))
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 10.440001f)

                background = ContextCompat.getDrawable(context, R.drawable.bg_discover_tag)
                setPadding(
                    context.resources.getDimensionPixelSize(R.dimen.iOS3px),
                    context.resources.getDimensionPixelSize(R.dimen.iOS2px),
                    context.resources.getDimensionPixelSize(R.dimen.iOS3px),
                    context.resources.getDimensionPixelSize(R.dimen.iOS2px),
                )

                maxLines = 1
                ellipsize = TextUtils.TruncateAt.END
            }

            tagLayout?.addView(tv, LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
            ).apply {
                leftMargin =
                    context.resources.getDimensionPixelSize(R.dimen.iOS6px)
            })

        }
    }

    /**
     * topicId is the label text from setData, split on commas into chips.
     */
    private fun bindHeader(tabAgentList: TabAgentList, topicId: String) {
        nameView?.text = tabAgentList.name
        if (tabAgentList.abstract_.isNullOrBlank()) {
            subtitleView?.visibility = GONE
        } else {
            subtitleView?.visibility = VISIBLE
        }
        subtitleView?.text = tabAgentList.abstract_
        hotView?.text = "${tabAgentList.usenum}热度"

        if (topicId.isBlank()) {
            tagLayout?.visibility = GONE
        } else {
            tagLayout?.visibility = VISIBLE
            // Example: " x ,y," is trimmed and its empty piece dropped, giving [x, y].
            val tagList = topicId.split(",").map { it.trim() }.filter { it.isNotEmpty() }.toList()
            // Lists compare by content, so identical tags skip the rebuild; addTags would also
            // clear the views itself.
            if (tagLayout != null && tagLayout!!.tag != tagList) {
                tagLayout!!.tag = tagList
                tagLayout!!.removeAllViews()
                addTags(tagList, tagLayout)
            }
        }

        //没有tag时nameView的maxWidth是234.9dp，存在tag时应该减去tag的width,
        //所以要先测量tag的width,让它的值不为0，否则nameView.maxWidth会计算错误
        if (tabAgentList.label.isNullOrBlank()) {
            // A null or blank label hides the tags and gives the name the full 234.9dp.
            tagLayout?.visibility = GONE
            nameView?.maxWidth = DensityUtils.dp2px(234.9f)
        } else {
            tagLayout?.visibility = VISIBLE
            // Zero means the row has not been measured yet; an unconstrained measure yields the
            // chips' natural width.
            if (tagLayout?.measuredWidth == 0) {
                tagLayout?.measure(
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
                )
            }
            // Example: 600 px from dp2px(229.68f) minus 120 px of chips caps the name at 480 px.
            val max = DensityUtils.dp2px(229.68001f) - (tagLayout?.measuredWidth ?: 0)
            if (nameView?.maxWidth != max) {
                nameView?.maxWidth = max
            }
        }
    }


    /**
     * A null or empty list returns before touching the recycler, so it keeps whatever it showed
     * before.
     */
    fun bindList(list: List<TabAgentItem>?, topicId: String) {
        if (list.isNullOrEmpty()) {
            return
        }
        val layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        recyclerView?.layoutManager = layoutManager
        // Removing first keeps only one decoration attached across repeated binds.
        recyclerView?.removeItemDecoration(spaceDecoration)
        recyclerView?.addItemDecoration(spaceDecoration)
        // A click logs the agentId, the position and the topicId with flag false, then opens the
        // script route's detail page for the tapped agentId.
        val adapter = SmallPicAdapter(list, topicId) {
            StatisticsLogger.logClick(
                list[it]?.agentId.toString(),
                it.toString(),
                topicId,
                false
            )
            val routeRequest = RouteRequest("script")
            routeRequest.setPage("detail")
            routeRequest.addParams("agentId", list[it]?.agentId)

            ActivityLauncher.start(recyclerView?.context, routeRequest)
        }
        recyclerView?.adapter = adapter
    }

    fun setData(tabAgentList: TabAgentList) {
        // An absent label becomes an empty string, so the tag row is hidden.
        val topicId = tabAgentList.label ?: ""

        bindHeader(tabAgentList, topicId)
        bindList(tabAgentList.agentList, tabAgentList.topicId.toString())
    }

    /**
     * Sets the section title view, which is separate from the name shown by bindHeader.
     */
    fun setTitle(titleStr: String?) {
        title!!.text = titleStr
    }
}
