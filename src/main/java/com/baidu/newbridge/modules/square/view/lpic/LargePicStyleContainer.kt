/*
 * Shows one large-picture section: a header with name, optional subtitle, heat count and tag
 * chips, and below it a horizontal card list that snaps each card to its start edge. Construction
 * inflates the layout, caches the child views and attaches the snap helper. setData then calls
 * bindHeader and bindList in that order. Tag chips come from the section label, while the list and
 * click logging use its topicId. The tagLayout's tag field holds the last tag list built, so
 * rebinding equal tags keeps the existing chips.
 */
package com.baidu.newbridge.modules.square.view.lpic

import android.annotation.SuppressLint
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
import com.baidu.newbridge.modules.square.fragement.LargePicAdapter
import com.baidu.newbridge.modules.square.model.tab.TabAgentItem
import com.baidu.newbridge.modules.square.model.tab.TabAgentList
import com.baidu.newbridge.modules.square.view.EdgeAwareRecyclerView
import com.baidu.yuexia.R

/**
 * @desc   : 大图样式
 */
class LargePicStyleContainer : LinearLayout {

    private var tagLayout: LinearLayout? = null
    /**
     * One decoration instance is reused across binds so that bindList can remove it before adding
     * it again.
     */
    private var spaceDecoration = LargePicSpaceDecoration()
    private var recyclerView: EdgeAwareRecyclerView? = null
    private var agentList: List<TabAgentItem>? = null
    private var titleView: TextView? = null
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
            .inflate(R.layout.view_large_pic_style_container, this, true)

        titleView = findViewById(R.id.tvTitle)
        hotView = findViewById(R.id.tvHot)
        subtitleView = findViewById(R.id.tvSubtitle)
        tagLayout = findViewById(R.id.linTag)
        // The horizontal manager set here is replaced by a fresh one on every bindList call.
        recyclerView = findViewById<EdgeAwareRecyclerView?>(R.id.recycler)?.apply {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        }
        //设置recyclerView的onFling方法
        StartSnapHelper().attachToRecyclerView(recyclerView)
    }

    /**
     * Appends one bold, single-line, end-ellipsized chip per string with an iOS6px left margin; it
     * does not clear existing chips, so bindHeader removes them first.
     */
    private fun addTags(tagList: List<String>, tagLayout: LinearLayout?) {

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
     * topicId here is the comma-separated label text from setData, not the section's topicId.
     */
    private fun bindHeader(tabAgentList: TabAgentList, topicId: String) {
        titleView?.text = tabAgentList.name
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
            // Splits on commas, trims, and drops empty pieces, so "a, b,," becomes [a, b].
            val tagList = topicId.split(",").map { it.trim() }.filter { it.isNotEmpty() }.toList()
            // List equality is by content, so an unchanged tag list leaves the chips untouched,
            // while a different list rebuilds them.
            if (tagLayout != null && tagLayout!!.tag != tagList) {
                tagLayout!!.tag = tagList
                tagLayout!!.removeAllViews()
                addTags(tagList, tagLayout)

            }
        }

        //没有tag时titleView的maxWidth是234.9dp，存在tag时应该减去tag的width,
        //所以要先测量tag的width,让它的值不为0，否则titleView.maxWidth会计算错误
        if (tabAgentList.label.isNullOrBlank()) {
            // A null or blank label matches the blank-topicId branch above, so the tag row stays
            // hidden and the title gets the full width.
            tagLayout?.visibility = GONE
            titleView?.maxWidth = DensityUtils.dp2px(234.9f)
        } else {
            tagLayout?.visibility = VISIBLE
            // A row that has not been laid out reports width 0; measuring it unconstrained gives
            // the chips' natural width for the subtraction below.
            if (tagLayout?.measuredWidth == 0) {
                tagLayout?.measure(
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
                )
            }
            // Example: if dp2px(229.68f) is 600 px and the chips measure 150 px, the title may
            // grow to at most 450 px.
            val max = DensityUtils.dp2px(229.68001f) - (tagLayout?.measuredWidth ?: 0)
            if (titleView?.maxWidth != max) {
                titleView?.maxWidth = max
            }
        }
    }


    /**
     * A null or empty list returns early and leaves any earlier adapter and decoration in place.
     */
    fun bindList(list: List<TabAgentItem>?, topicId: String?) {
        if (list.isNullOrEmpty()) {
            return
        }
        val layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        agentList = list
        recyclerView?.layoutManager = layoutManager
        // Removing before adding keeps exactly one spacing decoration, so repeated binds do not
        // stack left offsets.
        recyclerView?.removeItemDecoration(spaceDecoration)
        recyclerView?.addItemDecoration(spaceDecoration)
        // The click callback receives the tapped adapter position. It logs that position with the
        // agentId and the topicId (or empty), flagged true, then opens the detail page of the
        // script route for that agentId.
        val adapter = LargePicAdapter(list, topicId ?: "") {
            StatisticsLogger.logClick(
                list[it]?.agentId.toString(),
                it.toString(),
                topicId ?: "",
                true
            )
            val routeRequest = RouteRequest("script")
            routeRequest.setPage("detail")
            routeRequest.addParams("agentId", list[it]?.agentId)

            ActivityLauncher.start(recyclerView?.context, routeRequest)
        }
        recyclerView?.adapter = adapter
    }

    @SuppressLint("SetTextI18n")
    fun setData(tabAgentList: TabAgentList) {
        // A null label becomes an empty string, which hides the tag row.
        val topicId = tabAgentList.label ?: ""
        bindHeader(tabAgentList, topicId)
        bindList(tabAgentList.agentList, tabAgentList.topicId)

    }


}
