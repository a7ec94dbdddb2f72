/*
 * Drives the header capsule of a story chat screen: it binds a ScriptInitModel into the name,
 * cover and usage text, and opens bottom dialogs for story details, restart or backtrace, and
 * sharing. The host must call bindScriptView before setData or before any dialog opens, because
 * every trace map reads scriptView's presenter and index. setData stores the model and bindStory
 * renders it. Taps on the info area open the detail dialog, whose buttons lead to profiles,
 * editing, deletion, the restart dialog or showSharePanel. Panel open and close, delete requests
 * and recall choices reach the host through OptionsCallback, and most steps also send a statistics
 * event.
 */
package com.baidu.newbridge.modules.main.main.home.view

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.baidu.crm.customui.baseview.BaseView
import com.baidu.crm.customui.imageview.CircleImageView
import com.baidu.crm.customui.imageview.CornerImageViewV2
import com.baidu.crm.customui.scrollview.MaxHeightScrollView
import com.baidu.newbridge.BitmapLoadCallback
import com.baidu.newbridge.ClickUtils
import com.baidu.newbridge.ActivityLauncher
import com.baidu.newbridge.ChatMode
import com.baidu.newbridge.ClickableSpanFactory
import com.baidu.newbridge.ConfirmDialog
import com.baidu.newbridge.DialogBuilder
import com.baidu.newbridge.DialogFactory
import com.baidu.newbridge.ImageLoader
import com.baidu.newbridge.RouteRequest
import com.baidu.newbridge.ShareChannelListener
import com.baidu.newbridge.ShareContentData
import com.baidu.newbridge.ShareHelper
import com.baidu.newbridge.StatisticsUtil
import com.baidu.newbridge.StringUtils
import com.baidu.newbridge.TeenModeManager
import com.baidu.newbridge.ToastUtil
import com.baidu.newbridge.CollectionUtil
import com.baidu.newbridge.DensityUtil2
import com.baidu.newbridge.activity.BaseFragActivity
import com.baidu.newbridge.modules.main.MainFastActivity
import com.baidu.newbridge.modules.main.main.home.model.chat.HintStoryModel
import com.baidu.newbridge.modules.main.main.home.model.init.ScriptInitModel
import com.baidu.newbridge.modules.main.main.home.model.msg.RoleInfo
import com.baidu.newbridge.modules.main.main.view.model.H5DialogModel
import com.baidu.newbridge.modules.relation.view.FollowButtonView
import com.baidu.newbridge.modules.script.detail.activity.ScriptDetailActivity
import com.baidu.newbridge.utils.debug.blur.BlurBgImageView
import com.baidu.newbridge.view.textview.MaxLinesTextView
import com.baidu.yuexia.R
import com.facebook.drawee.generic.GenericDraweeHierarchy

/**
 * 头像故事
 */
class InfoCapsuleView : BaseView {
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    private lateinit var backIv: ImageView

    private lateinit var editIcon: ImageView

    private lateinit var coverIv: CornerImageViewV2
    private lateinit var nameTv: TextView
    private lateinit var numTv: TextView
    private lateinit var preViewTv: TextView
    private lateinit var infoLayout: View
    private lateinit var arrow: ImageView

    /**
     * Public so the host can reach it. bindScriptView links it to the ScriptView, and setData
     * fills it only outside preview and private modes.
     */
    lateinit var likeView: LikeView

    private lateinit var scriptView: ScriptView

    /**
     * Set once the backtrace page returns result code 100.
     */
    private var recallDone = false

    /**
     * Host hooks. Each call site uses ?., so with no callback set, panel, delete and recall
     * notices are simply dropped.
     */
    var onOptionsCallBack: OptionsCallback? = null

    /**
     * Trigger code for the share panel. showSharePanel stores it and shareStory sends it with the
     * share_panel event, using "3" when it is blank.
     */
    private var panelEvoke: String? = null


    /**
     * onPanelStateChanged gets confirmRecall true only from hideDialogAndCloseRestart.
     * onRecallSelected gets "0" and null for a restart from the beginning, or the msgId and msg
     * returned by the backtrace page.
     */
    interface OptionsCallback {
        fun onPanelStateChanged(isOpen: Boolean, confirmRecall: Boolean)
        fun onDeleteRequested(callback: () -> Unit)
        fun onRecallSelected(msgId: String?, msg: String?)
    }

    /**
     * True while the story detail dialog is open. showStoryIntroduction sets it, and its dismiss
     * and cancel listeners and bindStory clear it.
     */
    var dialogShow = false

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context, attrs,
        defStyleAttr
    )

    override fun getLayoutId(context: Context?): Int {
        return R.layout.view_capsule_view
    }

    /**
     * Latest model from setData. Nearly all dialog content, routes and share data read it; with a
     * null model the detail dialog keeps its layout defaults.
     */
    private var scriptInitModel: ScriptInitModel? = null

    /**
     * Replaced on each shareStory call and kept so showSharePanel can skip opening a second panel
     * while one is showing.
     */
    private var shareHelper: ShareHelper? = null

    /**
     * Finds the child views and styles the cover with a 45dp corner, a border and no fade. It
     * starts with the info area hidden until bindStory runs. The back button casts the context to
     * Activity, so this view must be hosted by an Activity.
     */
    override fun init(context: Context?) {
        backIv = findViewById(R.id.backIv)
        editIcon = findViewById(R.id.editIcon)
        arrow = findViewById(R.id.arrow)
        coverIv = findViewById(R.id.coverIv)
        nameTv = findViewById(R.id.nameTv)
        numTv = findViewById(R.id.numTv)
        preViewTv = findViewById(R.id.preViewTv)
        coverIv.corner = DensityUtil2.dp2px(45f)
        coverIv.setBorder(R.color._1affffff, 2)
        coverIv.defaultImg = R.drawable.icon_not_login
        (coverIv.hierarchy as GenericDraweeHierarchy).setFadeDuration(0)

        infoLayout = findViewById<View>(R.id.infoLayout)
        likeView = findViewById<LikeView>(R.id.likeView)
        // Taps that ClickUtils.isFastClick reports are ignored, so rapid taps do not stack several
        // detail dialogs.
        infoLayout.setOnClickListener {
            if (!ClickUtils.isFastClick()) {
                showStoryIntroduction()
            }
        }
        backIv.setOnClickListener { (getContext() as Activity).onBackPressed() }
        hideInfoLayout()
    }

    /**
     * Registers infoLayout with the blur background, passing 30dp converted to pixels.
     */
    fun bindBlurBgImageView(blurBgImageView: BlurBgImageView) {
        blurBgImageView.addPreDrawView(infoLayout, DensityUtil2.dp2px(30f))
    }

    /**
     * Must run before setData or before any dialog opens: buildTraceMap reads this lateinit
     * scriptView and throws if it is still unset.
     */
    fun bindScriptView(scriptView: ScriptView) {
        this.scriptView = scriptView
        likeView.setScriptView(scriptView)
    }

    /**
     * otherLayout is removed from the layout while infoLayout becomes INVISIBLE, so the info area
     * keeps its space but draws nothing. showInfoLayout reverses both.
     */
    fun hideInfoLayout() {
        findViewById<View>(R.id.otherLayout).visibility = GONE
        infoLayout.visibility = INVISIBLE
    }

    /**
     * Fades only the info area and the like view together. backIv, editIcon and the rest of the
     * capsule keep their opacity.
     */
    fun setChildAlpha(alpha: Float) {
        infoLayout.alpha = alpha
        likeView.alpha = alpha
    }

    /**
     * Preview mode swaps the usage count and like view for preViewTv and pulls the name up to a
     * 1dp top margin. Turning it off restores both with a 3dp margin. requestLayout is needed
     * because the margin is changed on the existing LayoutParams object.
     */
    var previewModel = false
        set(previewModel) {
            field = previewModel
            if (previewModel) {
                preViewTv.visibility = VISIBLE
                numTv.visibility = GONE
                likeView.visibility = GONE
                val lp = nameTv.layoutParams as ConstraintLayout.LayoutParams
                lp.topMargin = DensityUtil2.dp2px(1f)
                nameTv.requestLayout()
            } else {
                preViewTv.visibility = GONE
                numTv.visibility = VISIBLE
                likeView.visibility = VISIBLE
                val lp = nameTv.layoutParams as ConstraintLayout.LayoutParams
                lp.topMargin = DensityUtil2.dp2px(3f)
                nameTv.requestLayout()
            }
        }

    /**
     * Sets the preview label's text and uses the same compact layout as preview mode. Setting
     * false only stores the flag and leaves the views unchanged.
     */
    var privateModel = false
        set(previewModel) {
            field = previewModel
            if (previewModel) {
                preViewTv.visibility = VISIBLE
                preViewTv.text = "私密"
                numTv.visibility = GONE
                likeView.visibility = GONE
                val lp = nameTv.layoutParams as ConstraintLayout.LayoutParams
                lp.topMargin = DensityUtil2.dp2px(1f)
                nameTv.requestLayout()
            }
        }

    /**
     * Order matters here: bindStory ends with likeView.setData(null), so the like view is filled
     * with the model only after that call. A null model skips bindStory and leaves the capsule as
     * it was, but still reaches likeView.setData and the share trace.
     */
    fun setData(scriptInitModel: ScriptInitModel?) {
        this.scriptInitModel = scriptInitModel
        if (scriptInitModel != null) bindStory(scriptInitModel.story, scriptInitModel.roleList, scriptInitModel.useNum)
        if (previewModel || privateModel) {
            likeView.visibility = GONE
        } else {
            likeView.setData(scriptInitModel)
            likeView.reportLikeTrace()
        }

        // A null story does not count as status 8, so an author with no story still gets the edit
        // icon in place of the arrow.
        if (scriptInitModel?.isAuthor == 1 && scriptInitModel?.story?.publishStatus!=8) {
            editIcon.visibility = VISIBLE
            arrow.visibility = GONE
        }
        // Sent on every setData call, so binding the same model again sends the share show event
        // again.
        StatisticsUtil.traceShow("aitheatre_chat", "share", buildTraceMap())
    }

    /**
     * Renders the capsule head and always makes the view and info area visible, even when story is
     * null. It then clears the like view and resets dialogShow.
     */
    fun bindStory(story: HintStoryModel?, roleInfos: List<RoleInfo>?, useNum: String?) {
        if (story != null) {
            if (!TextUtils.isEmpty(story.name)) {
                // Names longer than 24 characters are cut to their first 24 plus "...". A
                // 30-character name therefore shows as 27 characters.
                if ((story.name?.length ?: 0) > 24) {
                    nameTv.text = story.name!!.substring(0, 24) + "..."
                } else {
                    nameTv.text = story.name
                }
            }
            // Type 2 shows the first role's avatar with a chatted-count label. Any other or
            // missing type shows the story cover with a different count label. With type 2 and an
            // empty role list, the cover keeps its previous image.
            if (story._type == null || story._type != 2) {
                coverIv.setImageURI(story.cover)
                numTv.text = useNum+"人攻略过"
            } else {
                if (!CollectionUtil.isEmpty(roleInfos)) coverIv.setImageURI(roleInfos!![0].avatar)
                numTv.text = "${useNum}人聊过"
            }
        }
        this.visibility = VISIBLE
        showInfoLayout()
        likeView.setData(null)
        dialogShow = false
    }

    fun showInfoLayout() {
        findViewById<View>(R.id.otherLayout).visibility = VISIBLE
        infoLayout.visibility = VISIBLE
    }

    fun showBackIcon() {
        backIv.visibility = VISIBLE
    }

    /**
     * Builds a fresh bottom dialog from dialog_story_introduction on each call and fills it from
     * scriptInitModel. The host is told true here; each button and the cancel path later report
     * false.
     */
    private fun showStoryIntroduction() {
        dialogShow = true
        onOptionsCallBack?.onPanelStateChanged(true, false)
        val builder = DialogBuilder()
        val contentView = LayoutInflater.from(context).inflate(R.layout.dialog_story_introduction, null)
        val nameTv = contentView.findViewById<TextView>(R.id.nameTv)
        val storyContentTv = contentView.findViewById<MaxLinesTextView>(R.id.storyContentTv)
        val chapterLayout = contentView.findViewById<ConstraintLayout>(R.id.chapterLayout)
        val chapterContentTv = contentView.findViewById<TextView>(R.id.chapterContentTv)
        val editLayout = contentView.findViewById<View>(R.id.editLayout)
        val deleteLayout = contentView.findViewById<View>(R.id.deleteLayout)
        val creatorIv = contentView.findViewById<CircleImageView>(R.id.creatorIv)
        val creatorTv = contentView.findViewById<TextView>(R.id.creatorTv)
        val shareLayout = contentView.findViewById<View>(R.id.shareLayout)
        val backLayout = contentView.findViewById<View>(R.id.backLayout)
        val followView = contentView.findViewById<FollowButtonView>(R.id.followView)
        val creatorArrow = contentView.findViewById<ImageView>(R.id.creatorArrow)
        val creatorLayout = contentView.findViewById<View>(R.id.creatorLayout)
        val maxScroll = contentView.findViewById<MaxHeightScrollView>(R.id.maxScroll)
        // Caps the scroll area at the screen height less 300dp, converted through px2dp before it
        // is passed to setMaxHeight.
        maxScroll.setMaxHeight(DensityUtil2.px2dp(context, DensityUtil2.getScreenHeight(context) - DensityUtil2.dp2px(300f)))
        creatorIv.setBorder(context.getColor(R.color._1affffff), 2)
        creatorIv.disableMemoryCache = true
        creatorIv.defaultImg = R.drawable.ic_default_avator
        builder.setContentView(contentView)
        builder.setShowBottom(true)
        builder.setCancelable(true)
        val dialog = DialogFactory.create(context, builder)
        // Dismiss fires on every close path and clears dialogShow. Only cancel, from the back key
        // or a tap outside, also notifies the host and traces a passive close.
        dialog.setOnDismissListener { dialogShow = false }
        dialog.setOnCancelListener {
            dialogShow = false
            onOptionsCallBack?.onPanelStateChanged(false, false)
            val map = buildTraceMap()
            map["close_type"] = "passive"
            StatisticsUtil.traceClick("aitheatre_chat", "script_detail_close", map)
        }
        creatorLayout.setOnClickListener {
            // If the creator taps and the main screen's current tab is "mine", the app goes back
            // to that screen instead of opening a new page. Otherwise both branches open the
            // userCenter "other" page, and only the non-creator branch adds agentId.
            if (scriptInitModel?.isCreator == 1) {
                val activity = BaseFragActivity.findActivity(MainFastActivity::class.java.simpleName)
                if (activity is MainFastActivity && (activity as MainFastActivity).getTabManager().getCurrentTab() == "mine") {
                    BaseFragActivity.backToActivity(MainFastActivity::class.java.simpleName)
                } else {
                    val request = RouteRequest("userCenter")
                    request.page = "other"
                    request.addParams("yid", scriptInitModel?.ugcCreator?.yid.toString())
                    request.addParams("yname", scriptInitModel?.ugcCreator?.yname)
                    request.addParams("yicon", scriptInitModel?.ugcCreator?.yavatar)
                    ActivityLauncher.start(context, request)
                }
            } else {
                val request = RouteRequest("userCenter")
                request.page = "other"
                request.addParams("yid", scriptInitModel?.ugcCreator?.yid.toString())
                request.addParams("agentId", scriptInitModel?.chatExt?.agentId)
                request.addParams("yname", scriptInitModel?.ugcCreator?.yname)
                request.addParams("yicon", scriptInitModel?.ugcCreator?.yavatar)
                ActivityLauncher.start(context, request)
            }
            // The dialog closes after routing. The trace's is_author field carries isCreator.
            dialog.dismiss()
            onOptionsCallBack?.onPanelStateChanged(false, false)
            val map = buildTraceMap()
            map["is_author"] = "" + scriptInitModel?.isCreator
            StatisticsUtil.traceClick("aitheatre_chat", "script_author_info", map)
        }
        followView.setStyle(FollowButtonView.ButtonStyle.DARK)
        // The creator row and follow button are hidden when there is no creator data or in teen
        // mode. In that case no author exposure event is sent.
        if (scriptInitModel?.ugcCreator == null || TeenModeManager.isTeenMode()) {
            followView.visibility = GONE
            creatorLayout.visibility = GONE
        } else {
            // deleted == 1 shows a placeholder avatar and a fixed name, and removes both the
            // follow button and the arrow.
            if (scriptInitModel?.ugcCreator?.deleted == 1) {
                creatorIv.setImageResId(R.drawable.ic_default_avator)
                creatorTv.text = "用户已注销"
                followView.visibility = GONE
                creatorArrow.visibility = GONE
            } else {
                creatorIv.setImageURI(scriptInitModel?.ugcCreator?.yavatar)
                creatorTv.text = scriptInitModel?.ugcCreator?.yname
                // Viewers other than the creator get a follow button, and the trace's
                // follow_status is followStatus + 1 (for example, 0 sends "1"). The creator gets
                // the arrow instead.
                if (scriptInitModel?.isCreator != 1) {
                    followView.bindData(scriptInitModel?.ugcCreator?.yid, scriptInitModel?.ugcCreator?.followStatus, false)
                    followView.setOnCancelClickListener { id, yid ->
                        val map = buildTraceMap()
                        map["yid"] = yid
                        StatisticsUtil.traceClick("aitheatre_chat", "author_unfollow_confirm", map)
                    }
                    followView.setOnBtnClickListener { id, flag, yid ->
                        val map = buildTraceMap()
                        map["is_author"] = "0"
                        map["yid"] = yid
                        // These !! rely on ugcCreator being non-null. The listener reads
                        // scriptInitModel again when the button is clicked, not when the dialog is
                        // built.
                        map["follow_status"] = (scriptInitModel!!.ugcCreator!!.followStatus + 1).toString()
                        StatisticsUtil.traceClick("aitheatre_chat", "script_author_follow", map)
                    }
                    followView.visibility = View.VISIBLE
                    creatorArrow.visibility = View.GONE
                    val map = buildTraceMap()
                    map["is_author"] = "0"
                    map["follow_status"] = (scriptInitModel!!.ugcCreator!!.followStatus + 1).toString()
                    StatisticsUtil.traceShow("aitheatre_chat", "script_author_follow", map) //关注按钮曝光
                } else {
                    followView.visibility = View.GONE
                    creatorArrow.visibility = View.VISIBLE
                }
            }
            val map = buildTraceMap()
            map["is_author"] = "${scriptInitModel?.isCreator}"
            StatisticsUtil.traceShow("aitheatre_chat", "script_author_info", map) //作者信息模块曝光事件
        }
        backLayout.setOnClickListener {
            // Leads to the restart dialog; hideDialogAndCloseRestart handles the order of closing
            // and notifying.
            hideDialogAndCloseRestart(dialog)
        }
        //预览或私密模式
        if (previewModel || privateModel){
            shareLayout.visibility = GONE
        }
        // Opens the share panel with panel_evoke "3", closes this dialog and reports it closed.
        // The share event is sent even if showSharePanel returns early.
        shareLayout.setOnClickListener {
            showSharePanel("3")
            dialog?.dismiss()
            StatisticsUtil.traceClickWithFlag("aitheatre_chat", "script_detail_share", buildTraceMap(), true)
            onOptionsCallBack?.onPanelStateChanged(false, false)
        }
        editLayout.setOnClickListener {
            // In preview mode the hosting activity is finished first, and the ugc page is still
            // launched with the agentId.
            if (scriptView.scriptPresenter.previewMode) {
                (context as BaseFragActivity).finish()
            }
            val routeRequest = RouteRequest("ugc")
            routeRequest.addParams("agentId", scriptInitModel?.chatExt?.agentId)
            ActivityLauncher.start(context, routeRequest)
            dialog?.dismiss()
            onOptionsCallBack?.onPanelStateChanged(false, false)
            StatisticsUtil.traceClick("aitheatre_chat", "script_detail_edit", buildTraceMap())
        }
        // The host gets an empty completion lambda; this view performs no deletion itself.
        deleteLayout.setOnClickListener {
            dialog?.dismiss()
            onOptionsCallBack?.onPanelStateChanged(false, false)
            onOptionsCallBack?.onDeleteRequested {
            }
            StatisticsUtil.traceClick("aitheatre_chat", "script_detail_delete", buildTraceMap())
        }
        // The close icon traces an active close, in contrast to the passive close traced by the
        // cancel listener.
        contentView.findViewById<ImageView>(R.id.closeIv).setOnClickListener {
            dialog?.dismiss()
            onOptionsCallBack?.onPanelStateChanged(false, false)
            val map = buildTraceMap()
            map["close_type"] = "active"
            StatisticsUtil.traceClick("aitheatre_chat", "script_detail_close", map)
        }
        val model = scriptInitModel
        if (model != null) {
            val story = model.story
            if (story != null) {
                nameTv.text = story.name
                // The summary starts with a styled label from createStyleText, followed by the
                // abstract when there is one. With no abstract, only the label shows.
                val stringBuilder = SpannableStringBuilder()
                stringBuilder.append(ClickableSpanFactory.createStyleText("故事简介：", 1))
                if (!TextUtils.isEmpty(story.abstract)) {
                    stringBuilder.append(story.abstract)
                }
                storyContentTv.text = stringBuilder
            }
            // The chapter goal shows only when it is non-empty and the story type is not 2.
            if (model.chapter != null && !TextUtils.isEmpty(model.chapter!!.goal)
                && model.story?._type != 2
            ) {
                chapterLayout.visibility = VISIBLE
                chapterContentTv.text = model.chapter!!.goal
            } else {
                chapterLayout.visibility = GONE
            }
            // A model without a story falls through to the default branch. Publish status 8 hides
            // share, edit and delete for everyone, including the author.
            when (model.story?.publishStatus) {
                8 -> {
                    shareLayout.visibility = GONE
                    editLayout.visibility = GONE
                    deleteLayout.visibility = GONE
                }
                else -> {
                    // Non-authors lose edit and delete but keep share. Authors keep both and send
                    // their two exposure events with one shared map.
                    if (model.isAuthor != 1) {
                        editLayout.visibility = GONE
                        deleteLayout.visibility = GONE
                    } else {
                        val hashMap = buildTraceMap()
                        StatisticsUtil.traceShow("aitheatre_chat", "script_detail_edit", hashMap)
                        StatisticsUtil.traceShow("aitheatre_chat", "script_detail_delete", hashMap)
                    }
                }
            }
        }
        // Window settings are applied to the created dialog before show: transparent background,
        // full width, wrapped height and a 0.2 dim.
        val window = dialog.window
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        window?.setDimAmount(0.2f)
        dialog.show()
        StatisticsUtil.traceShow("aitheatre_chat", "script_detail", buildTraceMap())//剧本详情弹出事件
    }

    /**
     * Opens the restart dialog before dismissing the detail dialog. This is the only place the
     * host receives confirmRecall true.
     */
    private fun hideDialogAndCloseRestart(dialog: Dialog?) {
        showRestartDialog()
        dialog?.dismiss()
        onOptionsCallBack?.onPanelStateChanged(false, true)
    }

    /**
     *@description: 从头开始: 确认后重开剧本；回溯: 打开回溯页
     */
    fun showRestartDialog() {
        // One trace map is built per dialog and shared by all three buttons and the confirm
        // callback, so keys added in one place stay in the map for later events.
        val builder = DialogBuilder()
        val contentView = LayoutInflater.from(context).inflate(R.layout.dialog_hui_su, null);
        builder.setContentView(contentView)
        builder.setShowBottom(true)
        builder.setCancelable(true)
        val dialog = DialogFactory.create(context, builder)
        val map = buildTraceMap()
        // Any dismissal, including the ones caused by button taps, reports the panel closed with
        // confirmRecall false.
        dialog?.setOnDismissListener { onOptionsCallBack?.onPanelStateChanged(false, false) }
        contentView.findViewById<TextView>(R.id.startPositionTv).setOnClickListener {
            val mode = H5DialogModel()
            mode.setTitle("确认从头开始")
            mode.setMessage("从头开始后，已有对话内容将被清空")
            mode.setCancel("取消")
            mode.setCommit("从头开始")
            // The confirm dialog takes the chapter's bgColor, or "#FFFFFF" when the chapter or its
            // color is missing.
            mode.setThemeColor(scriptInitModel?.chapter?.bgColor ?: "#FFFFFF")
            val confirmDialog = ConfirmDialog()
            // The host gets onRecallSelected("0", null) only if the user confirms. The recall_list
            // trace below is sent on the first tap either way.
            confirmDialog.show(context, mode) {
                onOptionsCallBack?.onRecallSelected("0", null)
                map["recall_list_action"] = "restart"
                map["msg_id"] = ""
                StatisticsUtil.traceClick("aitheatre_chat", "recall_confirm", map)
            }
            dialog?.dismiss()
            map["recall_list_action"] = "restart"
            StatisticsUtil.traceClick("aitheatre_chat", "recall_list", map)
        }

        contentView.findViewById<TextView>(R.id.selectPositionTv).setOnClickListener {
            // Opens the backtrace page for a result; this dialog closes at once without waiting
            // for that result.
            openBacktrace()

            dialog?.dismiss()
            map["recall_list_action"] = "specified"
            StatisticsUtil.traceClick("aitheatre_chat", "recall_list", map)
        }

        contentView.findViewById<TextView>(R.id.cancelTv).setOnClickListener {
            dialog?.dismiss()
            map["recall_list_action"] = "cancel"
            StatisticsUtil.traceClick("aitheatre_chat", "recall_list", map)
        }
        val window = dialog?.window
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        window?.setDimAmount(0.2f)
        dialog?.show()
    }

    /**
     * Stores panelEvoke for shareStory's trace. It then returns early in preview mode, while a
     * share panel is already showing, or for status 8, which also shows a toast.
     */
    fun showSharePanel(panelEvoke: String) {
        this.panelEvoke = panelEvoke
        if (previewModel)return
        if (shareHelper?.isShowing() == true) return
        if (scriptInitModel?.story?.publishStatus==8){
            ToastUtil.show("该内容已被作者删除，仅支持继\n续聊天和查看聊天记录")
            return
        }
        val cover = scriptInitModel?.story?.cover
        // With a cover URL, shareStory runs from the bitmap load callback. An empty cover shares
        // right away with no bitmap.
        if (!TextUtils.isEmpty(cover)) {
            ImageLoader.loadBitmap(cover!!, context, object : BitmapLoadCallback{
                override fun onLoaded(bitmap: Bitmap?) {
                    shareStory(bitmap)
                }
            })


        } else {
            shareStory(null)
        }
    }

    /**
     * The page gets the agentId and preview "1" or "0". Only result code 100 marks recallDone and
     * forwards the returned msgId and msg to the host; other codes are ignored.
     */
    private fun openBacktrace() {
        val routeRequest = RouteRequest("script")
        routeRequest.page = "backtrace"
        routeRequest.addParams("agentId", scriptInitModel?.chatExt?.agentId)
        routeRequest.addParams("preview", if (previewModel) "1" else "0")
        ActivityLauncher.startForResult(context, routeRequest) { `val`, realIntent ->
            if (`val` == 100) {
                recallDone = true
                val msgId = realIntent.getStringExtra("msgId")
                val msg = realIntent.getStringExtra("msg")
                onOptionsCallBack?.onRecallSelected(msgId, msg)
            }
        }
    }

    /**
     * Fills ShareContentData from the model and calls share only when a story exists. Type 1
     * shares with the story cover. Other types share with the first role's avatar, and only when
     * roleList is non-empty. The share_panel show event is sent whether or not share ran.
     */
    private fun shareStory(bitmap: Bitmap?) {
        shareHelper = ShareHelper()
        val agentId = scriptInitModel?.chatExt?.agentId
        val shareUrl ="https://app.example/amuse/agent?id=${agentId}&fromsource=share_back"
        val shareChannelListener = object :ShareChannelListener{
            override fun onChannelClick(channel: Int) {
                val map = buildTraceMap()
                // shareHelper is read when a channel is clicked, so the channel name comes from
                // the helper created by the latest shareStory call.
                map["share_channel_type"] = shareHelper!!.getChannelName(channel)
                StatisticsUtil.traceClickWithFlag("aitheatre_chat", "share_channel", map, true)
            }
        }

        val shareContentData = ShareContentData()
        shareContentData.setCoverBitmap(bitmap)
        shareContentData.setBgColor(scriptInitModel?.chapter?.bgColorAz)
        shareContentData.setTitlePrefix("月匣｜")
        shareContentData.setName(scriptInitModel?.story?.name)
        shareContentData.setAbstract(scriptInitModel?.story?.abstract)
        shareContentData.setDesc(scriptInitModel?.story?.desc)
        // A missing type is sent as 0.
        shareContentData.setType(scriptInitModel?.story?._type?:0)
        shareContentData.setPassed(isStoryPassed())
        shareContentData.agentId= agentId
        val story = scriptInitModel?.story
        if (story!=null && story._type==1){
            shareContentData.setTitle(story.name)
            shareContentData.setTopics("#月匣 #月匣APP #月匣app #Hi月匣 #AI情感陪伴 #智能体 #游戏通关 #小剧场")
            shareHelper!!.share(context, "我发现一款超棒AI，即刻开启故事之旅！", story.abstract, shareUrl,story.cover, shareContentData,shareChannelListener)
        }else if (story!=null){
            shareContentData.setTopics("#月匣 #月匣APP #月匣app #Hi月匣 #AI情感陪伴 #智能体 #恋爱 #搭子 #月匣恋爱次元季")
            if (!CollectionUtil.isEmpty(scriptInitModel?.roleList)) {
                val avatar = scriptInitModel!!.roleList!![0].avatar
                shareHelper!!.share(context, "我发现一款超棒AI，即刻开启聊天时光！", story.abstract, shareUrl,avatar, shareContentData,shareChannelListener)
            }
        }

        val traceMap = buildTraceMap()
        // An empty or null panelEvoke is traced as "3".
        if (!TextUtils.isEmpty(panelEvoke)){
            traceMap.put("panel_evoke",panelEvoke!!)
        }else{
            traceMap.put("panel_evoke","3")
        }
        StatisticsUtil.traceShowWithFlag("aitheatre_chat", "share_panel", traceMap, true)
    }


    /**
     * True only when progress.result matches "pass" by StringUtils.equals.
     */
    private fun isStoryPassed(): Boolean {
        val result = scriptInitModel?.progress?.result
        return StringUtils.equals(result, "pass")
    }

    /**
     * Starts from the presenter's script model and adds campaign parameters inside
     * ScriptDetailActivity, or visit_scene "home" anywhere else. It then sets script_mode to chat
     * for TYPE_TALK and to immerse for any other mode. rec_rank is the one-based position, so
     * cIndex 0 gives "1".
     */
    private fun buildTraceMap(): HashMap<String, Any> {
        val scriptPresenter = scriptView.scriptPresenter
        val hashMap = StatisticsUtil.createTraceMap(scriptPresenter?.scriptModel)
        val context = getContext()
        when (context) {
            is ScriptDetailActivity -> {
                context.fillCampaignParams(hashMap)
            }
            else -> {
                hashMap["visit_scene"] = "home"
            }
        }
        if (ChatMode.TYPE_TALK == scriptView.scriptPresenter.chatMode) {
            hashMap["script_mode"] = "chat"
        } else {
            hashMap["script_mode"] = "immerse"
        }
        hashMap["rec_rank"] = StringUtils.valueOf(scriptView.cIndex + 1)
        return hashMap
    }
}
