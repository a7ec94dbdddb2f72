/*
 * Shows a bottom-sheet style page over a dimmed overlay where the user writes a character image
 * prompt, may attach an uploaded reference image and picks a drawing style, then starts image
 * generation through AiImageManager and closes itself. initExtraViews binds views, restores the
 * prompt and reference image saved by onDestroy, and wires keyboard handling; initViewActions then
 * either uses a style list passed in the intent or loads app config followed by the style list.
 * The commit button's selected state acts as its ready flag and is recomputed by
 * updateCommitButtonState from the generation request, the pending image count and the inputs.
 * That method runs on text changes, image changes and every value posted to the shared
 * loading-state LiveData. Help-write actions from AIHelpWriteView follow the same loading-state
 * path.
 */
package com.baidu.newbridge.modules.ugc.ai.activity

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.baidu.newbridge.activity.common.LoadingBaseActivity
import com.baidu.newbridge.application.NewBridgeApplication
import com.baidu.newbridge.ResponseCallback
import com.baidu.newbridge.DialogUtils
import com.baidu.newbridge.AiImageManager
import com.baidu.newbridge.KeyboardUtils
import com.baidu.newbridge.ScreenUtils
import com.baidu.newbridge.ImageUploader
import com.baidu.newbridge.ImageHelper
import com.baidu.newbridge.InputCallback
import com.baidu.newbridge.KeyboardListenerCompat
import com.baidu.newbridge.modules.ugc.ai.adapter.AiStyleAdapter
import com.baidu.newbridge.modules.ugc.ai.model.AiGenerateModel
import com.baidu.newbridge.modules.ugc.ai.model.ImageStyleListModel
import com.baidu.newbridge.modules.ugc.ai.model.aIcharacter.AiStyle
import com.baidu.newbridge.modules.ugc.ai.view.AIHelpWriteView
import com.baidu.newbridge.modules.ugc.ai.view.AiPicView
import com.baidu.newbridge.modules.ugc.create.view.UGCInputView
import com.baidu.newbridge.KeyBoardListener
import com.baidu.newbridge.DensityUtils
import com.baidu.newbridge.BackgroundExecutor
import com.baidu.newbridge.ToastUtil
import com.baidu.newbridge.utils.config.model.AppConfigModel
import com.baidu.newbridge.view.edit.EditScrollView
import com.baidu.newbridge.view.titlebar.OnTitleBarClickListener
import com.baidu.newbridge.view.titlebar.YXTitleBar
import com.baidu.newbridge.viewmodel.SharedViewModel
import com.baidu.newbridge.ActivityLauncher
import com.baidu.newbridge.AiEventTracker
import com.baidu.newbridge.AiPresenter
import com.baidu.newbridge.BitmapUtils
import com.baidu.newbridge.BitmapEncoder
import com.baidu.newbridge.UserDisplayTracker
import com.baidu.yuexia.R

/**
 * Receives clicks from cvImage, ivRefer, ivCancel and rlCommit, which are registered in
 * initExtraViews; its own help-write ids go through the same when block.
 */
class UgcAiActivity : LoadingBaseActivity(), View.OnClickListener {

    companion object

    /**
     * Style list passed through the intent; when it is null, initViewActions fetches config and
     * styles from the network instead.
     */
    private var styleListModel: ImageStyleListModel? = null
    private var tag = "UgcAiActivity"
    private lateinit var overlayView: View
    private lateinit var titleBar: YXTitleBar
    private lateinit var contentCL: View
    private lateinit var rootCL: View
    private var sharedViewModel: SharedViewModel? = null
    /**
     * Measured in a post after the first layout, so it stays 0 until then; subtracted from the
     * scroll view's maximum height.
     */
    private var rlBottomHeight = 0
    private var intentName: String? = null
    private var intentCharacter: String? = null
    private var intentPrologue: String? = null
    private var intentAbstract: String? = null
    private var styleList: List<AiStyle?>? = null
    private var presenter = AiPresenter(this)
    /**
     * Kept in step with ivRefer.tag, but every check and the commit read the tag, not this field.
     */
    private var referUrl: String = ""
    private lateinit var clAiPic: ConstraintLayout
    private lateinit var scrollView: EditScrollView
    private lateinit var rootView: View
    private lateinit var rlBottom: View
    private lateinit var clEdit: View
    private lateinit var aiPicView: AiPicView
    private lateinit var rlCommit: View
    private lateinit var progressLottie: View
    private lateinit var tvCommit: TextView
    private lateinit var etMain: UGCInputView
    private lateinit var aiHelpWriteView: AIHelpWriteView
    private lateinit var ivCancel: ImageView
    private lateinit var clAddedImg: ConstraintLayout
    private lateinit var ivRefer: ImageView
    private lateinit var cvImage: CardView
    private lateinit var rvDrawStyle: RecyclerView
    private lateinit var lottieCoverEtMain: LottieAnimationView
    private lateinit var mAiStyleAdapter: AiStyleAdapter
    /**
     * Status bar height plus 10dp, set from the listenStatusBarHeight callback; 0 until that
     * fires.
     */
    private var bottomPadding: Int = 0
    /**
     * Handed to setResult on exit; becomes 1 only when UserDisplayTracker runs its callback after
     * a generation request.
     */
    var resultCode = 0
        private set
    private var needRefresh = false

    /**
     * Ignores the posted value and just recomputes the commit button, so any loading-state change
     * refreshes it.
     */
    private val generateStateObserver = object : Observer<Boolean> {
        override fun onChanged(value: Boolean) {
            updateCommitButtonState()
        }
    }

    /**
     * Restores the grey background only for non-blank text; the error background is set only by
     * updateEditBackgroundState after a failed commit.
     */
    private var inputCallback = object : InputCallback {
        override fun onTextChanged(s: String) {
            updateCommitButtonState()
            if (s.isNotBlank()) {
                // 输入不为空时恢复输入框背景
                updateEditBackgroundState()
            }
            updateScrollHeight()
        }
    }

    /**
     * Adds an 8dp left gap before every item except position 0, so the first style sits flush; a
     * view with no adapter position (-1) also gets no gap.
     */
    private var spaceDecoration = object : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            super.getItemOffsets(outRect, view, parent, state)
            if (parent.getChildAdapterPosition(view) > 0) {
                outRect.left = DensityUtils.dp2px(8f)
            }
        }
    }

    /**
     * Caches the last background choice so updateEditBackgroundState swaps the drawable only on a
     * real change; starting true means the first call with input does nothing.
     */
    private var commitEnabled = true

    override fun getFragmentLayoutId() = R.layout.activity_ugc_ai

    override fun getStatusBarColor() = R.color.white

    // The first load runs from initViewActions; nothing is reloaded here.
    override fun onErrorRetry() {
    }

    /**
     * Empty input returns early and keeps the previous list and adapter. Clicking an item unchecks
     * all styles and checks only the tapped one, keeping a single selection.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun setStyles(items: List<AiStyle?>) {
        if (items.isEmpty()) {
            return
        }
        styleList = items
        selectDefaultStyle(items)

        val layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        rvDrawStyle.layoutManager = layoutManager
        // Removing first keeps repeated calls from stacking the 8dp gap.
        rvDrawStyle.removeItemDecoration(spaceDecoration)
        rvDrawStyle.addItemDecoration(spaceDecoration)
        // styleList was assigned just above, so the non-null assertions hold here.
        mAiStyleAdapter = AiStyleAdapter(styleList!!) { position ->
            styleList!!.forEach { it?.isChecked = false }
            styleList!![position]?.isChecked = true
            rvDrawStyle.adapter?.notifyDataSetChanged()
        }
        rvDrawStyle.adapter = mAiStyleAdapter
        // Posted so the scroll runs after the adapter has laid out its items.
        rvDrawStyle.post {
            // 滚动到选中的风格
            styleList?.forEachIndexed { i, e ->
                if (e?.isChecked == true) {
                    rvDrawStyle.scrollToPosition(i)
                }
            }
        }
    }

    fun isNeedRefresh(): Boolean {
        return needRefresh
    }

    fun setNeedRefresh(needRefresh: Boolean) {
        this.needRefresh = needRefresh
    }

    /**
     * Turns off the default window transition and runs the slide-in and overlay fade-in together,
     * so the page opens as a sheet over the previous screen.
     */
    override fun initExtraViews() {
        overridePendingTransition(0, 0)

        // 状态栏透明
        setupStatusBar()

        rootCL = findViewById(R.id.rootCL)
        overlayView = findViewById(R.id.overlayView)

        contentCL = findViewById(R.id.contentCL)
        contentCL.startAnimation(AnimationUtils.loadAnimation(this, R.anim.ugc_dialog_bottom_in))
        startOverlayAnimIn()
        overlayView.setOnClickListener {
            exitWithAnimation()
        }
        readIntentArgs()
        setTitleBarBackground(R.color.transparent)
        setPageTitle("")
        hideTitleBar()
        clAiPic = findViewById(R.id.clAiPIc)
        clEdit = findViewById(R.id.clEdit)
        etMain = findViewById(R.id.etMain)
        // Because && binds tighter than ||, this matches either a non-null Enter key event or the
        // Done action, and consuming it only hides the keyboard.
        etMain.getEdit().setOnEditorActionListener { _, actionId, event ->
            if (event != null && event.keyCode == KeyEvent.KEYCODE_ENTER || actionId == EditorInfo.IME_ACTION_DONE) {
                KeyboardUtils.hideKeyboard(this, currentFocus)
                true
            } else {
                false
            }
        }
        rootCL = findViewById(R.id.rootCL)
        // 键盘弹出时点击遮罩只收起键盘，否则关闭页面
        overlayView.setOnClickListener {
            // A bottom margin above zero means the keyboard listener has lifted the content above
            // the keyboard.
            val layoutParams = contentCL.layoutParams as ViewGroup.MarginLayoutParams
            if (layoutParams.bottomMargin > 0) {
                KeyboardUtils.hideKeyboard(this, currentFocus)
            } else {
                onBackPressed()
            }
        }
        contentCL.setOnClickListener {
            KeyboardUtils.hideKeyboard(this, currentFocus)
        }
        titleBar = findViewById(R.id.titleBar)
        titleBar.setTitleText("AI生成角色形象")
        // Tapping the right title image marks the page for refresh, and trackExit reports that
        // flag on exit.
        titleBar.onTitleBarClickListener = object : OnTitleBarClickListener() {
            override fun onClickRightImg() {
                super.onClickRightImg()
                setNeedRefresh(true)
            }
        }

        etMain.setTextChangeCallback(inputCallback)
        lottieCoverEtMain = findViewById(R.id.lottieCoverEtMain)

        aiPicView = findViewById(R.id.rvAIPic)
        aiPicView.setCallback(this)
        rvDrawStyle = findViewById(R.id.rvDrawStyle)
        rvDrawStyle.setTag(R.id.tag_enable_touch, true)
        cvImage = findViewById(R.id.cvImage)
        cvImage.setOnClickListener(this)

        clAddedImg = findViewById(R.id.clAddedImg)
        ivRefer = findViewById(R.id.ivRefer)
        ivRefer.setOnClickListener(this)
        ivCancel = findViewById(R.id.ivCancel)
        ivCancel.setOnClickListener(this)

        rlBottom = findViewById(R.id.rlBottom)
        // Posted because the height is 0 before the first layout pass.
        rlBottom.post {
            rlBottomHeight = rlBottom.height
        }

        rlCommit = findViewById(R.id.rlCommit)
        progressLottie = findViewById(R.id.progress)
        tvCommit = findViewById(R.id.tvCommit)
        rlCommit.setOnClickListener(this)
        rootView = findViewById(android.R.id.content)
        scrollView = findViewById(R.id.scroll)

        scrollView.isEditScrollEnable = false

        // Entry is tracked before pending is cleared; pending turns true again on a commit tap or
        // when exit finds checked images.
        AiEventTracker.trackEnter(AiImageManager.hasImages())
        AiImageManager.pending = false
        initAiHelpWriteView()
        // 恢复输入框内容
        restoreInputText()
        // 恢复参考图
        restoreReferImage()
        registerKeyboardListener()
        with(KeyboardUtils) { listenStatusBarHeight { height ->
            bottomPadding = height + DensityUtils.dp2px(10.0f)
        } }

        val window = window
        // The window is transparent and the system dim is set to zero, so overlayView's animated
        // colour provides all of the dimming.
        window.setBackgroundDrawable(ColorDrawable(0)) // 窗口背景透明
        val params = window.attributes
        params.flags = params.flags or WindowManager.LayoutParams.FLAG_DIM_BEHIND
        params.dimAmount = 0f // 无阴影
        window.attributes = params

        rootView.post {
        }
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.linAiWrite -> {
                // Asks for confirmation only when text would be replaced; an empty field starts
                // help-write at once.
                if (etMain.inputContentString.toString().isEmpty()) {
                    startGenerate()
                } else {
                    DialogUtils.showOverwriteConfirm(context) {
                        startGenerate()
                    }
                }
                AiEventTracker.trackAiWriteClick()
            }

            R.id.linCancelAiWriting -> {
                AiImageManager.requestHandle?.cancel()
                setGeneratingState(false)
                AiEventTracker.trackAiWriteCancel()
            }

            R.id.cvImage -> {
                pickImage()
            }

            R.id.ivRefer -> {
                // The tag holds the uploaded image URL, so preview opens only when an image is
                // attached.
                if (ivRefer.tag != null) {
                    KeyboardUtils.previewImage(ivRefer.tag.toString(), this)
                }
            }

            // Removing the image clears the tag, which may leave the button unready if the text is
            // also empty.
            R.id.ivCancel -> {
                clAddedImg.visibility = View.GONE
                ivRefer.tag = null
                referUrl = ""
                this.updateCommitButtonState()
            }

            R.id.rlCommit -> {
                // Set before validation, so it stays true even when one of the checks below
                // rejects the tap.
                AiImageManager.pending = true
                // 检查输入框的值和参考图
                if (etMain.inputContentString.toString().isEmpty() && ivRefer.tag == null) {
                    updateEditBackgroundState()
                    ToastUtil.showToast("请完成形象描述填写")
                    AiEventTracker.trackFailCode(1)
                    AiEventTracker.trackCommitResult(false)
                    return
                }
                if (null == this.styleList) {
                    AiEventTracker.trackFailCode(1)
                    ToastUtil.showToast("数据异常")
                    AiEventTracker.trackCommitResult(false)
                    return
                }
                // 防止重复点击
                if (!rlCommit.isSelected) {
                    if (aiHelpWriteView.isDescriptionEmpty()) {
                        ToastUtil.showToast("请完成形象描述填写")
                    } else {
                        ToastUtil.showToast("当前图片生成结束后才可以重新创作哦")
                    }
                    AiEventTracker.trackFailCode(5)
                    AiEventTracker.trackCommitResult(false)
                    return
                }
                AiEventTracker.trackCommitResult(true)
                // Deselecting at once makes a second tap fail the ready check until the state is
                // recomputed.
                rlCommit.isSelected = false
                progressLottie.visibility = View.VISIBLE
                tvCommit.text = "生成图片"
                val maxTaskCount = AiImageManager.getMaxTaskCount()
                var bosImage = ""
                // bosImage stays empty when no reference image is attached.
                if (ivRefer.tag != null) {
                    bosImage = ivRefer.tag.toString()
                }
                startGenerate(
                    maxTaskCount, bosImage,
                    etMain.inputContentString.toString(), getSelectedStyleId()
                )
            }
        }
    }

    /**
     * finish runs only in onAnimationEnd, after the slide-out, while the overlay fades from 50 to
     * 0 over 200ms; setResult and exit tracking come just before finish.
     */
    private fun exitWithAnimation() {
        val scrollUpAnim = AnimationUtils.loadAnimation(this, R.anim.ugc_dialog_bottom_out)
        scrollUpAnim.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {
            }

            override fun onAnimationEnd(animation: Animation) {
                contentCL.visibility = View.GONE
                mPageLoadingView.visibility = View.GONE
                setResult(resultCode)
                AiEventTracker.trackExit(isNeedRefresh())
                checkSelectedImages()
                finish()
                overridePendingTransition(0, 0)
            }

            override fun onAnimationRepeat(animation: Animation) {
            }
        })
        contentCL.startAnimation(scrollUpAnim)
        // The same animation object drives the loading view, so it slides out together with the
        // content.
        if (mPageLoadingView.visibility == View.VISIBLE) {
            mPageLoadingView.startAnimation(scrollUpAnim)
        }

        // 遮罩层动画：透明度 50 -> 0
        val anim = ValueAnimator.ofInt(50, 0)
        anim.setDuration(200)
        anim.addUpdateListener { animation ->
            val alpha = animation.animatedValue as Int
            // Maps a 0–50 percent value to alpha 0–255, so 50 gives (50*2.55).toInt() = 127 and 0
            // gives fully clear.
            val color = Color.argb((alpha * 2.55).toInt(), 0, 0, 0)
            overlayView.setBackgroundColor(color)
        }
        anim.start()
    }

    /**
     * A null image list returns; any checked image marks the manager as pending before the page
     * finishes.
     */
    private fun checkSelectedImages() {
        val images = AiImageManager.aiImages ?: return
        if (images.any { it.isChecked }) {
            AiImageManager.pending = true
        }
    }

    /**
     * Help-write request, not image generation: sends the intent's name, abstract, prologue and
     * character plus the current text, with nulls as empty strings.
     */
    private fun startGenerate() {
        setGeneratingState(true)
        AiImageManager.startGenerate(
            this,
            intentName ?: "",
            intentAbstract ?: "",
            intentPrologue ?: "",
            intentCharacter ?: "",
            etMain.inputContentString.toString()
        )
    }

    /**
     * Example: request finished, pending count 0 and text "cat" gives selected, progress hidden
     * and label "生成图片"; a pending count of 2 gives unselected, progress visible and label "正在生成中"
     * whatever the input.
     */
    private fun updateCommitButtonState() {
        val requestHandle = AiImageManager.requestHandle
        val finished = requestHandle == null || requestHandle.isFinished()
        val genLeft = AiImageManager.imageRepository.getPendingCount().get()
        // A pending count above zero means images are still being produced, which also switches
        // the label and progress animation below.
        if (finished && genLeft <= 0) {
            rlCommit.isSelected = true
        } else {
            rlCommit.isSelected = false
        }
        if (etMain.inputContentString.toString().isEmpty() && ivRefer.tag == null) {
            rlCommit.isSelected = false
        }

        if (genLeft > 0) {
            progressLottie.visibility = View.VISIBLE
            tvCommit.text = "正在生成中"
        } else {
            progressLottie.visibility = View.GONE
            tvCommit.text = "生成图片"
        }
    }

    /**
     * Input counts as present when the text is non-empty or a reference image tag is set; the
     * background switches between grey and error only on change.
     */
    fun updateEditBackgroundState() {
        val hasInput = if (etMain.inputContentString.toString().isEmpty()) {
            ivRefer.tag != null
        } else {
            true
        }
        if (hasInput == commitEnabled) {
            return
        }
        commitEnabled = hasInput
        clEdit.setBackgroundResource(if (hasInput) R.drawable.bg_cl_grey_round else R.drawable.bg_cl_error_round)
    }

    /**
     * Draws the page under a transparent status bar with a stable fullscreen layout, which is why
     * bottomPadding adds the status bar height.
     */
    override fun setupStatusBar() {
        val window = window
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = Color.TRANSPARENT
        window.decorView.systemUiVisibility =
            (View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
    }

    /**
     * Needs styleList assigned and non-empty, which setStyles ensures; it checks the style whose
     * id equals the last used AiImageManager.aiType, otherwise index 0.
     */
    private fun selectDefaultStyle(list: List<AiStyle?>) {
        // 优先选中上次使用的风格，否则选中第一个
        list.forEachIndexed { index, item ->
            if (item?.id == AiImageManager.aiType) {
                styleList!![index]?.isChecked = true
                return
            }
        }
        styleList!![0]?.isChecked = true
    }

    /**
     * Missing string extras become empty strings; a missing model stays null and triggers network
     * loading.
     */
    private fun readIntentArgs() {
        intentName = getStringParam("INTENT_NAME") ?: ""
        intentCharacter = getStringParam("INTENT_CHARACTER") ?: ""
        intentPrologue = getStringParam("INTENT_PROLOGUE") ?: ""
        intentAbstract = getStringParam("INTENT_ABSTRACT") ?: ""
        styleListModel = getSerializableParam("INTENT_INIT_MODEL", ImageStyleListModel::class.java)
    }

    /**
     * With no model, the container stays invisible until runAfterLayout has sized the loading
     * view, then config and styles are fetched in sequence.
     */
    override fun initViewActions() {
        registerSharedViewModel()
        refreshUi()

        val model = styleListModel
        if (model == null) {
            fragmentContainer.visibility = View.INVISIBLE
            runAfterLayout {
                showPageLoading()
                fragmentContainer.visibility = View.VISIBLE
                scrollView.visibility = View.INVISIBLE
                rlBottom.visibility = View.INVISIBLE
                loadAppConfig()
            }
        } else {
            onStyleListLoaded(model)
        }
    }

    /**
     * Removing before observing prevents a second registration of the same observer; observe ties
     * delivery to this activity's lifecycle.
     */
    private fun registerSharedViewModel() {
        sharedViewModel = (context.applicationContext as NewBridgeApplication).sharedViewModel
        sharedViewModel?.getLoadingState()?.removeObserver(generateStateObserver)
        sharedViewModel?.getLoadingState()?.observe(this, generateStateObserver)
    }

    /**
     * Posted on etMain so heights are measured; the loading view is sized to contentCL minus the
     * title bar so it covers everything below the title.
     */
    private fun runAfterLayout(callBack: () -> Unit) {
        etMain.post {
            val offsetNeedHide = contentCL.height - titleBar.height
            ScreenUtils.setViewHeight(mPageLoadingView, offsetNeedHide)
            mPageLoadingView.startAnimation(
                AnimationUtils.loadAnimation(
                    this@UgcAiActivity, R.anim.ugc_dialog_bottom_in
                )
            )
            callBack.invoke()
        }
    }

    private fun onConfigLoaded(model: AppConfigModel?) {
        // Falls back to 4 tasks when the config or its field is missing, then chains to the style
        // request.
        AiImageManager.setTaskCount(model?.app?.aiImageTaskcount ?: 4)
        loadStyleList()
    }

    private fun loadStyleList() {
        presenter.loadStyleList(object : ResponseCallback<ImageStyleListModel?>() {
            override fun onSuccess(model: ImageStyleListModel?) {
                onStyleListLoaded(model)
            }

            // Any failure hides the form and bottom bar behind the error page; onErrorRetry
            // reloads nothing.
            override fun onFail(msg: String?) {
                showPageError(msg)
                fragmentContainer.visibility = View.VISIBLE
                scrollView.visibility = View.INVISIBLE
                rlBottom.visibility = View.INVISIBLE
            }
        })
    }

    private fun loadAppConfig() {
        presenter.loadAppConfig(object : ResponseCallback<AppConfigModel?>() {
            override fun onFail(msg: String?) {
                showPageError(msg)
                fragmentContainer.visibility = View.VISIBLE
                scrollView.visibility = View.INVISIBLE
                rlBottom.visibility = View.INVISIBLE
            }

            override fun onSuccess(model: AppConfigModel?) {
                onConfigLoaded(model)
            }
        })
    }

    /**
     * A null model or empty list shows the error page with no message; after that check the
     * non-null assertions below hold.
     */
    private fun onStyleListLoaded(model: ImageStyleListModel?) {
        if (model?.list.isNullOrEmpty()) {
            showPageError(null)
            fragmentContainer.visibility = View.VISIBLE
            scrollView.visibility = View.INVISIBLE
            rlBottom.visibility = View.INVISIBLE
            return
        }
        // Saved to the manager before setStyles marks the default selection.
        AiImageManager.saveStyleList(model?.list)
        scrollView.visibility = View.VISIBLE
        rlBottom.visibility = View.VISIBLE
        showContent()
        // 设置数据
        setStyles(model!!.list!!)
    }

    private fun refreshUi() {
        updateCommitButtonState()
    }

    private fun startOverlayAnimIn() {
        // 遮罩层动画：透明度 0 -> 50
        val overlayAnim = ValueAnimator.ofInt(0, 50)
        overlayAnim.setDuration(200)
        overlayAnim.addUpdateListener { animation ->
            val alpha = animation.animatedValue as Int
            val color = Color.argb((alpha * 2.55).toInt(), 0, 0, 0)
            overlayView.setBackgroundColor(color)
        }
        overlayAnim.start()
    }

    /**
     * Example: screen 2000, bottom margin 800, bottomPadding 70 leaves 1130; minus a 150 title bar
     * and 200 bottom bar caps the scroll view at 780. The large scroll then moves toward the end
     * of the content.
     */
    private fun updateScrollHeight() {
        val screenHeight = ScreenUtils.getScreenHeight(this)
        val layoutParams = contentCL.layoutParams as? ViewGroup.MarginLayoutParams
        // 除去底部间距后的可见高度
        val keyboardHeight = screenHeight - (layoutParams?.bottomMargin ?: 0) - bottomPadding

        // ScrollView 的最大可用高度：可见高度 - 标题栏高度 - 底部操作栏高度
        scrollView.maxHeightPx = keyboardHeight - titleBar.height - rlBottomHeight

        scrollView.post {
            scrollView.smoothScrollBy(0, 10000)
            titleBar.bringToFront()
        }
    }

    /**
     * height is the keyboard height; adding the navigation bar height gives the margin that lifts
     * contentCL, and the scroll view's cap is recomputed with the same formula as
     * updateScrollHeight.
     */
    private fun registerKeyboardListener() {
        KeyboardListenerCompat.getInstance().register(this, object : KeyBoardListener {
            override fun onKeyBoardHeightChange(height: Int, visible: Boolean) {
                super.onKeyBoardHeightChange(height, visible)
                val bottomMargin = height + getNavigationBarHeight(rootView)
                setBottomMargin(contentCL, bottomMargin)
                val screenHeight = ScreenUtils.getScreenHeight(this@UgcAiActivity)
                scrollView.maxHeightPx =
                    screenHeight - bottomMargin - bottomPadding - titleBar.height - rlBottomHeight
                scrollView.post {
                    scrollView.smoothScrollBy(0, 10000)
                    titleBar.bringToFront()
                }
            }

            override fun onKeyBoardStatusListener(show: Boolean, changed: Boolean) {
                titleBar.bringToFront()
                // Posted so focus is requested on a later main-loop pass after the keyboard shows.
                if (show) {
                    Handler(Looper.getMainLooper()).postDelayed({
                        etMain.getEdit().requestFocus()
                    }, 0L)
                }
            }
        })
    }

    /**
     * Gallery result is checked for a URI and a supported type; decoding, Base64 encoding and
     * upload start on a background executor, and the upload callbacks set the tag and thumbnail
     * and refresh the button.
     */
    private fun pickImage() {
        ActivityLauncher.openGallery(context, "picture") { _, data ->
            val imgUri = data?.data ?: return@openGallery
            if (imgUri.toString().isEmpty()) {
                return@openGallery
            }
            if (ImageHelper.isImageUnsupported(imgUri.toString(), context)) {
                return@openGallery
            }
            showLoading()
            BackgroundExecutor.getInstance().execute {
                val locationBitmap = BitmapUtils.decodeBitmap(context.contentResolver, imgUri, 1000, 1000)
                val base64 = BitmapEncoder.encodeBase64(locationBitmap, false)
                if (null != locationBitmap && !locationBitmap.isRecycled) {
                    val uploader = ImageUploader(context)
                    uploader.upload(base64!!, false, true, object : ResponseCallback<String?>() {
                        override fun onSuccess(url: String?) {
                            hideLoading()
                            // An empty URL from the upload clears any attached image instead of
                            // keeping the old one.
                            if (url.isNullOrEmpty()) {
                                clAddedImg.visibility = View.GONE
                                ivRefer.tag = null
                                referUrl = ""
                            } else {
                                ivRefer.tag = url
                                referUrl = url
                                clAddedImg.visibility = View.VISIBLE
                            }
                            updateCommitButtonState()
                        }

                        override fun onFail(msg: String?) {
                            hideLoading()
                            ToastUtil.showToast(msg)
                        }
                    })
                } else {
                    runOnUiThread { hideLoading() }
                }
            }
        }
    }

    /**
     * Saves the reference image, text and style so restoreReferImage and restoreInputText refill
     * the next instance, then detaches callbacks and the observer.
     */
    override fun onDestroy() {
        super.onDestroy()
        // 离开之前记录参考图、描述词条和风格
        AiImageManager.setGenerateParams(
            if (ivRefer.tag != null) ivRefer.tag.toString() else "",
            etMain.inputContentString.toString(), getSelectedStyleId()
        )
        etMain.clearTextChangeCallback()
        sharedViewModel?.getLoadingState()?.removeObserver(generateStateObserver)
        aiHelpWriteView.release()
        titleBar.onTitleBarClickListener = null
    }

    /**
     * Skips super, so closing happens only through the exit animation's finish.
     */
    override fun onBackPressed() {
        hideKeyboard(this)
        exitWithAnimation()
    }

    override fun onResume() {
        super.onResume()
        // 隐藏软键盘
        hideKeyboard(this)
    }

    override fun onPause() {
        super.onPause()
        aiPicView.reportScrollOffset()
    }

    override fun onStop() {
        super.onStop()
        // 隐藏软键盘
        hideKeyboard(this)
    }

    /**
     * Does nothing when there is no activity or no focused view to take a window token from.
     */
    fun hideKeyboard(activity: Activity?) {
        if (activity == null) {
            return
        }
        val currentFocus = activity.currentFocus ?: return
        val manager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        manager?.hideSoftInputFromWindow(currentFocus.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
    }

    /**
     * Returns the first checked style's id; 0 when there is no list, nothing is checked or the id
     * is null.
     */
    private fun getSelectedStyleId(): Int {
        for (style in (styleList ?: return 0)) {
            if (style?.isChecked == true) {
                return style.id ?: 0
            }
        }
        return 0
    }

    /**
     * 恢复参考图片
     */
    private fun restoreReferImage() {
        val image = AiImageManager.bosImage
        if (image.isNotBlank()) {
            clAddedImg.visibility = View.VISIBLE
            ivRefer.tag = image
            updateCommitButtonState()
        }
    }

    /**
     * 恢复输入框内容
     */
    fun restoreInputText() {
        etMain.setText(AiImageManager.aiImagePrompt)
    }

    /**
     * Action 0 starts help-write, after an overwrite confirm when text exists, and runs call only
     * once the request has started; action 1 cancels the request and countdown and resets the
     * view. The second listener forwards generating changes.
     */
    private fun initAiHelpWriteView() {
        aiHelpWriteView = findViewById(R.id.aiHelpWriteView)
        aiHelpWriteView.setTag(R.id.tag_enable_touch, true)
        aiHelpWriteView.setLifeOwner(this)
        aiHelpWriteView.setActionListener(
            { v, call ->
                when (v) {
                    0 -> {
                        if (etMain.inputContentString.toString().isEmpty()) {
                            startGenerate()
                            call.invoke()
                        } else {
                            DialogUtils.showOverwriteConfirm(context) {
                                startGenerate()
                                call.invoke()
                            }
                        }

                        AiEventTracker.trackAiWriteClick()
                    }

                    1 -> {
                        AiImageManager.requestHandle?.cancel()
                        setGeneratingState(false)
                        AiEventTracker.trackAiWriteCancel()
                        // 停止倒计时
                        AiImageManager.countDownTimer?.cancel()
                        aiHelpWriteView.resetState()
                        AiImageManager.postStatus(this, -1)
                    }
                }
            },
            { generating ->
                setGeneratingState(generating)
            }
        )
        aiHelpWriteView.setAiHelpWriteRequestCallback(object : ResponseCallback<AiGenerateModel?>() {
            // The returned prompt replaces the field's text, then the request handle is cancelled
            // and the view reset.
            override fun onSuccess(model: AiGenerateModel?) {
                setGeneratingState(false)
                AiImageManager.requestHandle?.cancel()
                etMain.setText(model?.aiImagePrompt)
                aiHelpWriteView.resetState()
            }

            override fun onFail(status: Int, msg: String?) {
                setGeneratingState(false)
                ToastUtil.showToast("网络异常，请稍后重试")
                AiImageManager.requestHandle?.cancel()
                aiHelpWriteView.resetState()
            }

        })
        aiHelpWriteView.setCountGlobal(true)
    }

    /**
     * Only false changes views, hiding the cover animation and showing the input; both values are
     * posted to the shared LiveData, which refreshes the commit button.
     */
    private fun setGeneratingState(generating: Boolean) {
        if (!generating) {
            lottieCoverEtMain.visibility = View.INVISIBLE
            etMain.visibility = View.VISIBLE
        }
        postGeneratingState(generating)
    }

    /**
     * When hasImages() is true, shows the daily-limit toast, zeroes the pending count and
     * refreshes the button without generating. Otherwise it starts generation with a
     * status-specific toast on failure, and one second later closes the page whatever the outcome.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun startGenerate(
        max: Int,
        bosImage: String,
        aiImagePrompt: String,
        styleId: Int
    ) {
        if (AiImageManager.hasImages()) {
            AiEventTracker.trackFailCode(4)
            ToastUtil.showToast("今日生成图片数量已达上限，请明天再来~")
            // 将可以生图的次数置为0
            AiImageManager.imageRepository.getPendingCount().set(0)
            updateCommitButtonState()
            return
        }
        AiImageManager.generate(max, this@UgcAiActivity,
            bosImage, aiImagePrompt, styleId, {
                postGeneratingState(false)
            }, { status, msg ->
                when (status) {
                    -10104 -> {
                        AiEventTracker.trackFailCode(5)
                        ToastUtil.showToast(msg)
                    }

                    10104 -> {
                        AiEventTracker.trackFailCode(3)
                        ToastUtil.showToast("网络异常，请稍后尝试")
                    }

                    20105 -> {
                        AiEventTracker.trackFailCode(4)
                        ToastUtil.showToast(msg)
                        // Only this status also sets the manager's generating flag.
                        AiImageManager.generating = true
                    }

                    20106 -> {
                        AiEventTracker.trackFailCode(1)
                        ToastUtil.showToast(msg)
                    }

                    else -> {
                        AiEventTracker.trackFailCode(3)
                        ToastUtil.showToast("网络异常，请稍后尝试")
                    }
                }
                postGeneratingState(false)
            })
        // resultCode becomes 1 only if the tracker runs its callback; needRefresh is cleared so
        // trackExit reports false.
        Handler(Looper.getMainLooper()).postDelayed({
            UserDisplayTracker(this).runOnFirstDisplay {
                resultCode = 1
            }
            needRefresh = false
            onBackPressed()
        }, 1000L)
    }

    /**
     * Reassigning layoutParams is what makes the view relayout with the new margin.
     */
    fun setBottomMargin(view: View, bottomMargin: Int) {
        val params = view.layoutParams as ViewGroup.MarginLayoutParams
        params.bottomMargin = bottomMargin
        view.layoutParams = params
    }

    fun getNavigationBarHeight(view: View): Int {
        var navBarHeight = 0
        // Each time insets are dispatched, sets the view's bottom padding to the navigation bar
        // inset and returns the insets unchanged so children still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(view) { v, insets ->
            val navInsets = insets.getInsets(WindowInsetsCompat.Type.navigationBars())
            navBarHeight = navInsets.bottom
            v.setPadding(v.paddingLeft, v.paddingTop, v.paddingRight, navBarHeight)
            insets
        }
        return navBarHeight
    }

    private fun postGeneratingState(state: Boolean) {
        // postValue may be called from any thread; the value is delivered on the main thread to
        // generateStateObserver.
        sharedViewModel?.getLoadingState()?.postValue(state)
    }
}
