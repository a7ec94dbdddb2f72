/*
 * Renders one row of a works list from a WorksItemModel, sends each tap to a screen or dialog
 * chosen by the item's status and the owning list's type, and opens an action panel for edit,
 * delete, share and pin. setData stores the model in worksItem, and every later click, long press
 * and panel handler reads that field when it fires. The owning WorksListView, set through
 * setWorksListView, supplies workListType, which drives visibility, routing, pageId and the
 * statistics keys; until it is set, all four type checks are false. Show and click events go
 * through StatisticsUtil with a map built by buildTraceMap.
 */
package com.baidu.newbridge.modules.main.main.mine.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.baidu.crm.customui.baseview.BaseView
import com.baidu.crm.customui.imageview.AImageView
import com.baidu.newbridge.AAJCallback
import com.baidu.newbridge.ImageLoadCallback
import com.baidu.newbridge.AlphaFormat
import com.baidu.newbridge.NumberFormatter
import com.baidu.newbridge.MineNumRequest
import com.baidu.newbridge.StringUtils
import com.baidu.newbridge.modules.main.main.mine.model.PreviewCheckModel
import com.baidu.newbridge.modules.main.main.mine.model.WorksItemModel
import com.baidu.newbridge.ShareContentData
import com.baidu.newbridge.ConfirmDialog2
import com.baidu.newbridge.ShareHelper
import com.baidu.newbridge.ToastUtil
import com.baidu.newbridge.TimeFormatter
import com.baidu.newbridge.DeleteDialogUtils
import com.baidu.newbridge.StatisticsUtil
import com.baidu.newbridge.ActivityLauncher
import com.baidu.newbridge.WorksActionPanel
import com.baidu.newbridge.RouteRequest
import com.baidu.newbridge.ImageLoader
import com.baidu.yuexia.R
import java.util.HashMap

class WorksListItemView : BaseView {

    private lateinit var aImageView: AImageView
    private lateinit var zanLayout: View
    private lateinit var statusTv: TextView
    private lateinit var editTv: ImageView
    private lateinit var privateTag: View
    private lateinit var topTag: ImageView
    private lateinit var titleTv: TextView
    private lateinit var storyTv: TextView
    private lateinit var viewsNumTv: TextView
    private lateinit var zanNumTv: TextView
    private lateinit var bgColorView: View
    private lateinit var contentLayout: View
    /**
     * Item bound by the latest setData; null until then or after binding null. Handlers read it
     * when they fire, so a reused row acts on whatever item it was last bound to.
     */
    private var worksItem: WorksItemModel? = null
    private lateinit var lastAgentBg: View
    private lateinit var lastAgentView: View
    private lateinit var caoGaoTv: TextView
    private var deleteListener: DeleteDialogUtils.DeleteConfirmListener? = null
    private lateinit var timeTv: TextView
    /**
     * Gives the list type, the current pinned count, setItemTop for pinning, and the inner list
     * whose scrolling is paused while the action panel is open.
     */
    private var worksListView: WorksListView? = null
    /**
     * Holds the latest share helper so loadCoverAndShare can skip a second request while its panel
     * is still showing.
     */
    private var shareHelper: ShareHelper? = null

    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet)
    constructor(context: Context, attributeSet: AttributeSet?, defStyleAttr: Int) : super(
        context, attributeSet, defStyleAttr
    )

    override fun getLayoutId(context: Context): Int {
        return R.layout.view_mine_works_item_layout
    }

    override fun init(context: Context) {
        aImageView = findViewById(R.id.coverIv1)
        aImageView.setDefaultImg(R.drawable.bg_image_default)
        statusTv = findViewById(R.id.status1)
        editTv = findViewById(R.id.editTv)
        caoGaoTv = findViewById(R.id.caoGao)
        titleTv = findViewById(R.id.title1)
        storyTv = findViewById(R.id.story1)
        viewsNumTv = findViewById(R.id.viewsNumTv1)
        zanNumTv = findViewById(R.id.zanNumTv1)
        timeTv = findViewById(R.id.timeTv1)
        zanLayout = findViewById(R.id.zan_layout)
        bgColorView = findViewById(R.id.bgColorView)
        contentLayout = findViewById(R.id.contentLayout)
        lastAgentBg = findViewById(R.id.lastAgentBg)
        lastAgentView = findViewById(R.id.lastAgent)
        privateTag = findViewById(R.id.privateTag)
        topTag = findViewById(R.id.topTag)
        // Starts hidden; setData shows it only when isTop is 1.
        topTag.visibility = View.GONE
        // The more button is visible only in the draft list (see setData); it opens the panel with
        // invoke_type "1", while a long press passes "2".
        editTv.setOnClickListener { v ->
            showActionPanel("1")
            worksItem?.let {
                StatisticsUtil.trackClickWithParams(pageId, "work_more", buildTraceMap(it))
            }
        }
        // Branch order matters: the draft-box entry row (isCaoGao) wins over list type, the draft
        // list wins over status, and statuses 5, 4 and 7 are checked before the preview fallback.
        // Statistics are sent after every branch.
        setOnClickListener { v ->
            if (worksItem?.isCaoGao == true) {
                val request = RouteRequest("ugc")
                request.setPage("draft")
                ActivityLauncher.start(getContext(), request)
            } else if (isDraftListType) {
                // a row of the draft list opens its draft in the editor
                val request = RouteRequest("ugc")
                request.addParams("agentId", worksItem?.agentId.toString())
                ActivityLauncher.start(context, request)
            } else if (worksItem?.status == 5) {
                showOptimizeDialog()
            } else if (worksItem?.status == 4) {
                val it = RouteRequest("script")
                it.addParams("agentId", worksItem?.agentId.toString())
                // The result can change counts. Example: likeNum 2 with INTENT_LIKE_CHANGE_COUNT
                // -3 gives -1, which is raised to 0. useNum goes up by one unless publishModel is
                // 1. Both labels are then redrawn, and INTENT_DELETE asks the owner to remove the
                // row.
                ActivityLauncher.startForResult(context, it) { resultCode: Int, data: Intent? ->
                    if (resultCode == Activity.RESULT_OK && worksItem != null && data != null) {
                        val changeCount = data.getIntExtra("INTENT_LIKE_CHANGE_COUNT", 0)
                        worksItem?.likeNum = worksItem?.let { it.likeNum + changeCount } ?: 0
                        if (worksItem!!.likeNum < 0) {
                            worksItem?.let {
                                it.likeNum = 0
                            }
                        }
                        if (worksItem?.publishModel != 1) {
                            worksItem?.let {
                                it.useNum = it.useNum + 1
                            }
                        }
                        viewsNumTv.text = NumberFormatter.formatCount(worksItem!!.useNum)
                        zanNumTv.text = NumberFormatter.formatCount(worksItem!!.likeNum)
                        if (data.getBooleanExtra("INTENT_DELETE", false)) {
                            deleteListener?.onDelete(null)
                        }
                    }
                }
            } else if (worksItem?.status == 7) {
                showUnqualifiedDialog()
            } else {
                // With no agentId the editor opens at once. Otherwise the server preview check
                // runs first, and its dialog appears only when the response carries data.
                if (worksItem?.agentId == null) {
                    val request = RouteRequest("ugc")
                    request.addParams("agentId", worksItem?.agentId.toString())
                    ActivityLauncher.start(context, request)
                } else {
                    MineNumRequest(context).checkPreview(
                        worksItem!!.agentId,
                        object : AAJCallback<PreviewCheckModel>(context) {
                            override fun onSuccess(data: PreviewCheckModel?) {
                                if (data != null) {
                                    showPreviewCheckDialog(data)
                                }
                            }
                        })
                }
            }
            // For author and profile lists these puts replace the visibility and exposed_lable
            // values already put by buildTraceMap for the same item.
            worksItem?.let {
                val map = buildTraceMap(it)
                if (isDraftListType) {
                    StatisticsUtil.trackClickWithParams(pageId, "work", map)
                } else {
                    if (isMyTabType) {
                        if (it.isCaoGao) {
                            StatisticsUtil.trackClickWithParams(pageId, "draft", map)
                        } else {
                            StatisticsUtil.trackClickWithParams(pageId, "work", map)
                        }
                    } else if (isProfileType || isAuthorType) {
                        if (it.publishModel == 1) {
                            map.put("visibility", "2")
                        } else {
                            map.put("visibility", "1")
                        }
                        if (it.isTop == 1) {
                            map.put("exposed_lable", "1")
                        } else if (it.status == 5) {
                            map.put("exposed_lable", "2")
                        }
                        if (it.isCaoGao) {
                            if (it.status == 6) {
                                map.put("container_tag", "2")
                            } else if (it.status == 7) {
                                map.put("container_tag", "3")
                            } else {
                                map.put("container_tag", "1")
                            }
                            StatisticsUtil.trackClickWithParams(pageId, "entry_draft", map)
                        } else {
                            StatisticsUtil.trackClickWithParams(pageId, "container", map)
                        }
                    }
                }
            }
        }
    }

    /**
     * type is reported as invoke_type: "1" from the more button and "2" from a long press.
     * Handlers run after the panel closes its dialog, so they read worksItem at that moment.
     */
    private fun showActionPanel(type: String) {
        val actionPanel = WorksActionPanel()
        actionPanel.setOnDeleteClickListener { _ ->
            val map = buildTraceMap(worksItem!!)
            map.put("invoke_type", type)
            val deleteType: Int
            val ownerList: Int
            // Outside the author and my-tab lists, the delete type depends on whether the work was
            // published. Example: draft list with hasPublish 1 gives deleteType 2 and ownerList 0.
            // Author or my-tab lists always use 1 and 1.
            if (!isAuthorType && !isMyTabType) {
                deleteType = if (worksItem?.hasPublish == 1) 2 else 0
                ownerList = 0
            } else {
                deleteType = 1
                ownerList = 1
            }
            DeleteDialogUtils().show(
                context,
                deleteType,
                StringUtils.toNonNullString(worksItem?.agentId),
                ownerList,
            ) {
                // Runs only after the user confirms: the owner removes the row through
                // deleteListener, then the confirm event is sent. work_delete below is sent as
                // soon as the dialog opens.
                deleteListener?.onDelete(it)
                StatisticsUtil.trackClickWithParams(pageId, "work_delete_confirm", map)
            }
            StatisticsUtil.trackClickWithParams(pageId, "work_delete", map)
        }
        actionPanel.setOnEditClickListener { _ ->
            val request = RouteRequest("ugc")
            request.addParams("agentId", worksItem?.agentId.toString())
            ActivityLauncher.start(context, request)
            val map = buildTraceMap(worksItem!!)
            map.put("invoke_type", type)
            StatisticsUtil.trackClickWithParams(pageId, "work_edit", map)
        }
        actionPanel.setOnShareClickListener {
            loadCoverAndShare()
            StatisticsUtil.trackClickWithParams(pageId, "work_share", buildTraceMap(worksItem))
        }
        actionPanel.setOnShareShowListener {
            StatisticsUtil.trackShowWithParams(pageId, "work_share", buildTraceMap(worksItem))
        }
        actionPanel.setOnTopClickListener {
            val map = buildTraceMap(worksItem)
            if (worksItem?.isTop == 1) {
                worksListView!!.setItemTop(worksItem, false)
                map.put("is_open", "0")
                StatisticsUtil.trackClickWithParams(pageId, "work_top", map)
            } else {
                // Pinning is capped at three items counted by the list view, and unpinning is
                // always allowed. Example: topCount 3 shows the toast and changes nothing.
                // top_toast is reported in both branches.
                if (worksListView!!.topCount < 3) {
                    worksListView!!.setItemTop(worksItem, true)
                    map.put("is_open", "1")
                    StatisticsUtil.trackClickWithParams(pageId, "work_top", map)
                    StatisticsUtil.trackShowWithParams(pageId, "top_toast", map)
                } else {
                    ToastUtil.showToast("最多可以置顶3个作品")
                    StatisticsUtil.trackShowWithParams(pageId, "top_toast", map)
                }
            }
        }
        // Scrolling of the list, paused when the panel opens, is turned back on here.
        actionPanel.setOnDismissListener {
            worksListView?.listView?.setScrollEnabled(true)
        }
        // The three flags come only from status, publishModel, isTop and the list type. For
        // example, the first is true only for status 4 with publishModel 0.
        actionPanel.show(
            this,
            worksItem?.status == 4 && worksItem?.publishModel == 0,
            worksItem?.isTop == 1,
            (isAuthorType || isMyTabType) && worksItem?.status == 4,
        )
        worksListView?.listView?.setScrollEnabled(false)
        val map = buildTraceMap(worksItem!!)
        StatisticsUtil.trackShowWithParams(pageId, "work_edit", map)
        StatisticsUtil.trackShowWithParams(pageId, "work_delete", map)
    }

    /**
     * Rows are reused, so each field that a branch may change is set again on every bind. A null
     * model hides the row with INVISIBLE, which keeps its space in the layout.
     */
    fun setData(dataModel: WorksItemModel?) {
        worksItem = dataModel
        if (dataModel != null) {
            // Reset first, because only statuses 6, 7 and 5 show the label below. Any other status
            // would otherwise keep the previous item's text.
            statusTv.visibility = View.GONE
            privateTag.visibility = if (dataModel.publishModel == 1 && !isDraftListType) {
                View.VISIBLE
            } else {
                View.GONE
            }
            topTag.visibility = if (dataModel.isTop == 1) {
                View.VISIBLE
            } else {
                View.GONE
            }
            // The draft list shows the update time and the more button in place of the use and
            // like counts.
            if (isDraftListType) {
                timeTv.visibility = View.VISIBLE
                zanLayout.visibility = View.GONE
                editTv.visibility = View.VISIBLE
            } else {
                timeTv.visibility = View.GONE
                zanLayout.visibility = View.VISIBLE
                editTv.visibility = View.GONE
            }
            // The draft-box entry row shows only its counter label and hides the title,
            // description and counts.
            if (dataModel.isCaoGao) {
                caoGaoTv.visibility = View.VISIBLE
                caoGaoTv.text = "草稿箱（${dataModel.caoGaoNum}）"
                contentLayout.visibility = View.GONE
                if (dataModel.isShowTip) {
                    showDraftTip()
                }
            } else {
                caoGaoTv.visibility = View.GONE
                contentLayout.visibility = View.VISIBLE
                titleTv.text = if (TextUtils.isEmpty(dataModel.name)) {
                    "未命名"
                } else {
                    dataModel.name
                }
                if (TextUtils.isEmpty(dataModel.desc)) {
                    storyTv.visibility = View.GONE
                } else {
                    storyTv.visibility = View.VISIBLE
                    storyTv.text = dataModel.desc
                }
                if (!isDraftListType) {
                    viewsNumTv.text = NumberFormatter.formatCount(dataModel.useNum)
                    zanNumTv.text = NumberFormatter.formatCount(dataModel.likeNum)
                } else {
                    timeTv.text = TimeFormatter.formatTime(dataModel.updateTime)
                }
            }
            lastAgentBg.visibility = View.GONE
            lastAgentView.visibility = View.GONE
            aImageView.setImageURI(dataModel.cover)
            // isSelected is false only for status 6, which lets the label's state-based styling
            // tell it apart from statuses 7 and 5.
            when (dataModel.status) {
                6 -> {
                    statusTv.text = "审核中"
                    statusTv.visibility = View.VISIBLE
                    statusTv.isSelected = false
                }
                7 -> {
                    statusTv.text = "审核失败"
                    statusTv.visibility = View.VISIBLE
                    statusTv.isSelected = true
                }
                5 -> {
                    statusTv.text = "待优化"
                    statusTv.visibility = View.VISIBLE
                    statusTv.isSelected = true
                }
            }
            setBgGradient(dataModel.gradientRgb)
            visibility = View.VISIBLE
            // The long-press listener is attached only in author, my-tab and draft lists, and only
            // for items that are not the draft-box entry.
            if ((isAuthorType || isMyTabType || isDraftListType)
                && worksItem?.isCaoGao == false) {
                setOnLongClickListener {
                    // The panel opens only for the author's own non-draft items, but the click
                    // event is reported either way. Returning true consumes the press, so no click
                    // follows it.
                    if (worksItem?.isCaoGao == false && worksItem?.isAuthor == 1) {
                        showActionPanel("2")
                    }
                    worksItem?.let {
                        val map = buildTraceMap(it)
                        if (isDraftListType) {
                            StatisticsUtil.trackClickWithParams(pageId, "work", map)
                        } else {
                            if (isMyTabType) {
                                if (it.isCaoGao) {
                                    StatisticsUtil.trackClickWithParams(pageId, "draft", map)
                                } else {
                                    StatisticsUtil.trackClickWithParams(pageId, "work", map)
                                }
                            }
                        }
                    }
                    true
                }
            }
            // The flag lives on the model, so the show event fires once per model object, even
            // when the same model is bound again after scrolling.
            if (dataModel.isTraceShow == false) {
                dataModel.isTraceShow = true
                val map = buildTraceMap(dataModel)
                if (isDraftListType) {
                    StatisticsUtil.trackShowWithParams(pageId, "work", map)
                } else {
                    if (isMyTabType) {
                        if (dataModel.isCaoGao) {
                            StatisticsUtil.trackShowWithParams(pageId, "draft", map)
                        } else {
                            StatisticsUtil.trackShowWithParams(pageId, "work", map)
                        }
                    } else if (isProfileType || isAuthorType) {
                        if (dataModel.isCaoGao) {
                            if (dataModel.status == 6) {
                                map.put("container_tag", "2")
                            } else if (dataModel.status == 7) {
                                map.put("container_tag", "3")
                            } else {
                                map.put("container_tag", "1")
                            }
                            StatisticsUtil.trackShowWithParams(pageId, "entry_draft", map)
                        } else {
                            StatisticsUtil.trackShowWithParams(pageId, "container", map)
                        }
                    }
                }
            }
        } else {
            visibility = View.INVISIBLE
        }
    }

    fun setOnDeleteListener(deleteConfirmListener: DeleteDialogUtils.DeleteConfirmListener) {
        deleteListener = deleteConfirmListener
    }

    fun setWorksListView(worksListView: WorksListView) {
        this.worksListView = worksListView
    }

    /**
     * Expects a "#RRGGBB" string and falls back to a grey. substring(1) drops the '#' so an alpha
     * prefix can go in front. Example: "#515151" gives "#cc515151" at the start and "#00515151",
     * fully transparent, at the end.
     */
    private fun setBgGradient(gradientStr: String?) {
        var gradientStr = gradientStr
        if (TextUtils.isEmpty(gradientStr)) {
            gradientStr = "#515151"
        }
        val drawable = GradientDrawable()
        val startColor = "#cc" + gradientStr!!.substring(1)
        val middleColor = AlphaFormat.alphaHex(102.0) + gradientStr.substring(1)
        val endColor = "#00" + gradientStr.substring(1)
        try {
            drawable.setColors(
                intArrayOf(
                    Color.parseColor(startColor),
                    Color.parseColor(middleColor),
                    Color.parseColor(endColor)
                )
            )
        } catch (e: Exception) {
            // an unparsable color leaves the drawable without gradient colors
        }
        // BOTTOM_TOP puts the most opaque color at the bottom and fades it toward the top.
        drawable.orientation = GradientDrawable.Orientation.BOTTOM_TOP
        bgColorView.background = drawable
    }

    private fun showDraftTip() {
    }

    /**
     * Reached from a tap on a status-5 item. The edit button opens the editor for the bound
     * agentId, and both buttons report the same illegal_window click keys as the status-7 dialog.
     */
    private fun showOptimizeDialog() {
        ConfirmDialog2(context).apply {
            setTitle("请尽快优化")
            setContentText("该作品存在不符合社区公约的内容，暂不对外展示")
            setContentGravity(3)
            setNegativeButton("取消") { _, _ ->
                StatisticsUtil.trackClick(pageId, "illegal_window_cancel")
            }
            setPositiveButton("去编辑") { _, _ ->
                val it = RouteRequest("ugc")
                it.addParams("agentId", worksItem?.agentId.toString())
                ActivityLauncher.start(this@WorksListItemView.context, it)
                StatisticsUtil.trackClick(pageId, "illegal_window_edit")
            }
            show()
            StatisticsUtil.trackShow(pageId, "illegal_window")
        }
    }

    /**
     * Reached from a tap on a status-7 item. It uses the same buttons and statistics as the
     * status-5 dialog, with different body text.
     */
    private fun showUnqualifiedDialog() {
        ConfirmDialog2(context).apply {
            setTitle("请尽快优化")
            setContentText("该作品存在不符合社区公约的内容，未通过审核")
            setContentGravity(3)
            setNegativeButton("取消") { _, _ ->
                StatisticsUtil.trackClick(pageId, "illegal_window_cancel")
            }
            setPositiveButton("去编辑") { _, _ ->
                val it = RouteRequest("ugc")
                it.addParams("agentId", worksItem?.agentId.toString())
                ActivityLauncher.start(this@WorksListItemView.context, it)
                StatisticsUtil.trackClick(pageId, "illegal_window_edit")
            }
            show()
            StatisticsUtil.trackShow(pageId, "illegal_window")
        }
    }

    /**
     * Title and body come from the server preview check, and the cancel button does nothing beyond
     * closing the dialog.
     */
    private fun showPreviewCheckDialog(model: PreviewCheckModel) {
        ConfirmDialog2(context).apply {
            setTitle(model.title)
            setContentText(model.content)
            setNegativeButton("取消") { _, _ -> }
            setPositiveButton("去编辑") { _, _ ->
                val it = RouteRequest("ugc")
                it.addParams("agentId", worksItem?.agentId.toString())
                ActivityLauncher.start(this@WorksListItemView.context, it)
            }
            show()
        }
    }

    /**
     * Checks run in this order: my tab, then author or profile, then draft list. With no list view
     * or any other type it falls back to "my_tab".
     */
    private val pageId: String
        get() {
            if (isMyTabType) {
                return "my_tab"
            }
            if (isAuthorType || isProfileType) {
                return "author_profile"
            }
            if (isDraftListType) {
                return "ugc_draft"
            }
            return "my_tab"
        }

    /**
     * Returns an empty map for a null model. script_order is one-based, so position 0 gives "1".
     * In author and profile lists, visibility and exposed_lable come from the bound worksItem, not
     * from the argument. exposed_lable is "" when the item is neither pinned nor status 5.
     */
    private fun buildTraceMap(model: WorksItemModel?): HashMap<String, Any> {
        val map = hashMapOf<String, Any>()
        if (model == null) {
            return map
        }
        map.put("script_id", model.agentId.toString())
        val position = model.position
        map.put("script_order", (position + 1).toString())
        // Outside author and profile lists, the draft-box entry gets container_tag 2, 3 or 1 from
        // status 6, 7 or other. Other items get 4 for status 5 or 1 otherwise, plus visibility.
        if (!isAuthorType && !isProfileType) {
            if (model.isCaoGao) {
                if (model.status == 6) {
                    map.put("container_tag", "2")
                } else if (model.status == 7) {
                    map.put("container_tag", "3")
                } else {
                    map.put("container_tag", "1")
                }
            } else {
                if (model.status == 5) {
                    map.put("container_tag", "4")
                } else {
                    map.put("container_tag", "1")
                }
                if (model.publishModel == 1) {
                    map.put("visibility", "2")
                } else {
                    map.put("visibility", "1")
                }
            }
        } else {
            if (worksItem?.publishModel == 1) {
                map.put("visibility", "2")
            } else {
                map.put("visibility", "1")
            }
            if (worksItem?.isTop == 1) {
                map.put("exposed_lable", "1")
            } else if (worksItem?.status == 5) {
                map.put("exposed_lable", "2")
            } else {
                map.put("exposed_lable", "")
            }
            if (isAuthorType) {
                map.put("is_author", "1")
            } else if (isProfileType) {
                map.put("is_author", "0")
            } else if (isDraftListType) {
                if (model.status == 6) {
                    map.put("container_tag", "2")
                } else if (model.status == 7) {
                    map.put("container_tag", "3")
                } else {
                    map.put("container_tag", "1")
                }
            }
        }
        return map
    }

    /**
     * All four checks compare workListType with a fixed value, so at most one is true. All are
     * false while worksListView is null.
     */
    private val isDraftListType: Boolean
        get() = worksListView?.workListType == 3
    private val isMyTabType: Boolean
        get() = worksListView?.workListType == 0
    private val isAuthorType: Boolean
        get() = worksListView?.workListType == 1
    private val isProfileType: Boolean
        get() = worksListView?.workListType == 2

    /**
     * With a cover URL, the bitmap loads asynchronously and the panel opens from the callback.
     * Without one, it opens at once with no bitmap.
     */
    private fun loadCoverAndShare() {
        if (shareHelper?.isShowing() == true) {
            return
        }
        val cover = worksItem?.cover
        if (!TextUtils.isEmpty(cover)) {
            ImageLoader.loadBitmap(cover!!, context, object : ImageLoadCallback() {
                override fun onLoaded(bmp: Bitmap?) {
                    showSharePanel(bmp)
                }
            })
            return
        }
        showSharePanel(null)
    }

    private fun showSharePanel(bmp: Bitmap?) {
        // Adds share-only keys to the usual trace map. type 2 is reported as "single" and every
        // other type as "group".
        val traceMap = buildTraceMap(worksItem).apply {
            put("is_login", "1")
            if (worksItem?.type == 2) {
                put("script_type", "single")
            } else {
                put("script_type", "group")
            }
            put("industry_category", worksItem?.classZ.toString())
            put("panel_evoke", "2")
        }
        // A new helper each time, stored so the next loadCoverAndShare call can check whether this
        // panel is still showing.
        shareHelper = ShareHelper()
        val url = "https://share.example/amuse/agent?id=" +
                worksItem?.agentId.toString() +
                "&fromsource=share_back"
        val listener = ShareListener(traceMap, this)
        // share is called inside apply after the setters, so the content object passed as this is
        // already filled. A type of 1 adds the story name and its own topic and title texts; other
        // types use the second set.
        val shareContentData = ShareContentData().apply {
            setBitmap(bmp)
            setGradientRgb(worksItem?.gradientRgb)
            setTitlePrefix("月匣｜")
            setName(worksItem?.name)
            setDesc(worksItem?.desc)
            setType(worksItem?.type ?: 0)
            setShowQrCode(false)
            if (worksItem?.type == 1) {
                setStoryName(worksItem?.name)
                setTopics("#月匣 #月匣APP #月匣app #Hi月匣 #AI情感陪伴 #智能体 #游戏通关 #小剧场")
                shareHelper?.share(
                    context, "我发现一款超棒AI，即刻开启故事之旅！",
                    worksItem?.desc, url, worksItem?.cover,
                    this, listener
                )
            } else {
                setTopics("#月匣 #月匣APP #月匣app #Hi月匣 #AI情感陪伴 #智能体 #恋爱 #搭子 #月匣恋爱次元季")
                shareHelper?.share(
                    context, "我发现一款超棒AI，即刻开启聊天时光！",
                    worksItem?.desc, url, worksItem?.cover,
                    this, listener
                )
            }
        }
        StatisticsUtil.trackShowWithParams(pageId, "share_panel", traceMap)
    }

    /**
     * Keeps the trace map and the row so the click event uses the row's pageId as computed at
     * click time.
     */
    private class ShareListener(
        private val traceMap: HashMap<String, Any>,
        private val itemView: WorksListItemView
    ) : ShareHelper.OnShareListener {
        override fun onShareClick() {
            StatisticsUtil.trackClickWithParams(itemView.pageId, "share_panel", traceMap)
        }
    }
}
