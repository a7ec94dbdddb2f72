/*
 * Hosts a popup panel over a transparent window where the user edits a message text, can ask the
 * server to rephrase it, and submits the final text as a rewrite. Intent params supply the ids and
 * the original content. The AI rewrite view triggers requestRephrase, whose success replaces the
 * editor text, and the commit row triggers submitRewrite, whose accepted result stores resultCode
 * and resultContent and then closes. Both requests keep their handles in rephraseTask and
 * rewriteTask so they can be cancelled. Keyboard height and navigation-bar insets drive the bottom
 * paddings and the scroll view's maximum height, and each exit path shown goes through
 * closeWithAnimation, which hands the result to the caller.
 */
package com.baidu.newbridge.activity.pop

import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.airbnb.lottie.LottieAnimationView
import com.baidu.newbridge.AiImageManager
import com.baidu.newbridge.BgmPlayerManager
import com.baidu.newbridge.DensityUtils
import com.baidu.newbridge.DialogUtils
import com.baidu.newbridge.InputCallback
import com.baidu.newbridge.KeyBoardListener
import com.baidu.newbridge.KeyboardUtils
import com.baidu.newbridge.RephraseCache
import com.baidu.newbridge.RequestHandle
import com.baidu.newbridge.ResponseCallback
import com.baidu.newbridge.RewriteApi
import com.baidu.newbridge.ScreenUtils
import com.baidu.newbridge.StatisticsUtil
import com.baidu.newbridge.ToastUtil
import com.baidu.newbridge.TraceParams
import com.baidu.newbridge.activity.common.LoadingBaseActivity
import com.baidu.newbridge.modules.main.main.home.model.rewrite.RephraseModel
import com.baidu.newbridge.modules.main.main.home.model.rewrite.RewriteModel
import com.baidu.newbridge.modules.main.main.home.view.AIRewriteView
import com.baidu.newbridge.modules.ugc.create.view.UGCInputView
import com.baidu.newbridge.view.edit.EditScrollView
import com.baidu.newbridge.view.titlebar.OnTitleBarClickListener
import com.baidu.newbridge.view.titlebar.YXTitleBar
import com.baidu.yuexia.R
import java.util.HashMap

/**
 * Overrides the LoadingBaseActivity hooks getFragmentLayoutId, initExtraViews, onErrorRetry and
 * getThemeColorRes; the lateinit views below can be used only after initExtraViews has bound them.
 */
class RewriteMsgPopActivity : LoadingBaseActivity(), View.OnClickListener {

    /**
     * Original message text from the "content" param. It is appended to each rephrase request,
     * stored in the rephrase history on success and restored by onErrorRetry. The editor text is
     * compared with it to decide whether a rephrase needs confirmation first.
     */
    private var content: String? = null

    /**
     * Joined with agentId as "agentId-msgId" to key RephraseCache counts and history, and sent
     * with both requests; a null value is sent as an empty string.
     */
    private var msgId: String? = ""

    private var threadId: String? = null

    private var roleId: String? = ""

    private var chapterId: String? = ""

    /**
     * Set only when a rewrite is accepted, then returned as the "etContent" extra; any other close
     * returns it as null.
     */
    private var resultContent: String? = null

    /**
     * Built from the "traceMap" TraceParams param; while it is null, every StatisticsUtil.onEvent
     * call in this class is skipped.
     */
    private var traceMap: HashMap<String, Any>? = null

    private lateinit var rootView: View

    private lateinit var rootLayout: View

    private lateinit var contentLayout: View

    private val logTag = "UgcAiActivity"

    private lateinit var editLayout: View

    private lateinit var bottomLayout: View

    private lateinit var commitLayout: View

    private lateinit var aiPicLayout: ConstraintLayout

    private lateinit var progressView: View

    private lateinit var scrollView: EditScrollView

    private lateinit var commitText: TextView

    private lateinit var rewriteTitleBar: YXTitleBar

    private lateinit var overlayView: View

    private lateinit var aiRewriteView: AIRewriteView

    private lateinit var inputView: UGCInputView

    /**
     * Height of the bottom row, read in a post after layout; it is 0 until then, so max-height
     * calculations made earlier do not subtract it.
     */
    private var bottomBarHeight = 0

    private val rewriteApi = RewriteApi(this)

    /**
     * Pending submit; while it exists and is not done, refreshCommitState and updateCommitState
     * leave the commit button dimmed.
     */
    private var rewriteTask: RequestHandle? = null

    /**
     * Pending rephrase, cancelled by the AI view's type 1 callback and by onDestroy.
     */
    private var rephraseTask: RequestHandle? = null

    private lateinit var lottieCoverView: LottieAnimationView

    /**
     * Stays -1 unless a rewrite is accepted, which sets it to 1; passed to setResult on close. In
     * Android, -1 is the value of Activity.RESULT_OK.
     */
    private var resultCode = -1

    /**
     * Scrolls down by a large fixed distance toward the end of the content, then raises the title
     * bar above the scroll view in drawing order.
     */
    private fun scrollToBottom() {
        scrollView.smoothScrollBy(0, 10000)
        rewriteTitleBar.bringToFront()
    }

    /**
     * Runs after either outcome of submitRewrite. It restores full alpha on the commit button,
     * cancels and drops the handle so the commit checks no longer see a pending submit, and hides
     * the progress view.
     */
    private fun endSubmit() {
        setCommitAlpha(false)
        rewriteTask?.cancel()
        rewriteTask = null
        progressView.visibility = View.GONE
    }

    /**
     * Max height is the screen height minus contentLayout's bottom margin, scrollOffset, the title
     * bar height and bottomBarHeight. For example, a 2000 px screen with a 0 margin, an 80 px
     * offset, a 120 px title bar and a 150 px bottom row gives 1650 px.
     */
    private fun updateScrollMaxHeight() {
        val screenHeight = ScreenUtils.getScreenHeight(this)

        // A null or non-margin layout params counts as a zero margin.
        val params = contentLayout.layoutParams as? ViewGroup.MarginLayoutParams
        val marginBottom = params?.bottomMargin ?: 0

        val scrollViewHeight = screenHeight - marginBottom - scrollOffset

        scrollView.maxHeightPx = scrollViewHeight - rewriteTitleBar.height - bottomBarHeight

        // Posted so the scroll runs after the new max height has been laid out.
        scrollView.post {
            scrollToBottom()
        }
    }

    /**
     * Passing true always dims the commit button. Passing false leaves it unchanged while a submit
     * is pending; otherwise it restores full alpha only when the editor text is non-blank, so
     * blank text keeps whatever alpha the button had.
     */
    private fun updateCommitState(canCommit: Boolean) {
        if (canCommit) {
            setCommitAlpha(true)
            return
        }
        val task = rewriteTask
        if (task != null && !task.isDone()) {
            return
        }
        val inputContent = inputView.getText()
        if (inputContent.isNotBlank()) {
            setCommitAlpha(false)
        }
    }

    /**
     * Status bar height plus 10 dp, set by the listenStatusBarHeight callback and 0 until it
     * fires; subtracted from the screen height in both max-height calculations.
     */
    private var scrollOffset = 0

    /**
     * Set through setCloseClicked from the title bar's right-image click.
     */
    private var closeClicked = false

    private var agentId: String? = ""

    /**
     * Gives the AI view the same "agentId-msgId" id that keys RephraseCache, and installs a
     * callback that dispatches on an int type. Type 1 aborts any generation in progress; type 0
     * starts a rephrase after the limit and overwrite checks. The view's call lambda runs only
     * once requestRephrase passes its own limit check.
     */
    private fun initAiRewriteView() {
        aiRewriteView = findViewById(R.id.aiHelpWriteView)
        val id = "$agentId-$msgId"
        aiRewriteView.setId(id)
        aiRewriteView.setTag(R.id.tag_enable_touch, true)
        aiRewriteView.setLifeOwner(this)

        val callback: (Int, () -> Unit) -> Unit =
            callback@{ type: Int, call: () -> Unit ->
                when (type) {
                    // Abort path: cancels AiImageManager's request and countdown timer and the
                    // pending rephrase, removes the loading cover, re-evaluates the commit button,
                    // resets the view and posts status -1 through AiImageManager.
                    1 -> {
                        AiImageManager.requestHandle?.cancel()
                        rephraseTask?.cancel()
                        rephraseTask = null
                        setEditLoading(false)
                        updateCommitState(false)
                        val countDownTimer = AiImageManager.countDownTimer
                        countDownTimer?.cancel()
                        aiRewriteView.reset()
                        AiImageManager.postStatus(this, -1)
                    }

                    0 -> {
                        // The generate statistic is sent before any check, so attempts that the
                        // limit or the dialog stops are counted too.
                        traceMap?.let {
                            StatisticsUtil.onEvent("aitheatre_chat", "rewrite_panel_generate", it)
                        }
                        // A key allows at most two successful rephrases, because the count rises
                        // only on success. Once the count is 2, a toast is shown and the view is
                        // reset. requestRephrase checks the count again before sending.
                        if (RephraseCache.getCount(id) >= 2) {
                            ToastUtil.showToast("已达到自动生成上限")
                            restoreEditState()
                            return@callback
                        }
                        // A non-empty editor whose text differs from the original content would be
                        // overwritten, so the request waits for the confirm action of the dialog;
                        // the cancel action is an empty lambda.
                        if (inputView.getText().isNotEmpty()
                            && inputView.getText().toString() != content
                        ) {
                            DialogUtils.showConfirmDialog(
                                context,
                                {
                                    requestWithParams {
                                        call()
                                    }
                                },
                                {},
                                "将清空已填写的内容，替换为生成内容"
                            )
                            return@callback
                        }

                        requestWithParams {
                            call()
                        }
                    }
                }
            }
        aiRewriteView.setCallbacks(
            callback
        ) { showLoading -> }
        aiRewriteView.setCountGlobal(false)
    }

    /**
     * Passes the activity's fields to requestRephrase, with null ids sent as empty strings.
     */
    private fun requestWithParams(call: () -> Unit) {
        requestRephrase(
            msgId ?: "",
            roleId ?: "",
            threadId ?: "",
            agentId ?: "",
            chapterId ?: "",
            call
        )
    }

    /**
     * Shows the loading cover, checks the per-key limit again, then runs call and dims the commit
     * button before sending. The request carries every cached result for the key plus the original
     * content; for example, history [A, B] with content C sends [A, B, C]. Each outcome ends in
     * restoreEditState.
     */
    private fun requestRephrase(
        msgId: String,
        roleId: String,
        threadId: String,
        agentId: String,
        chapterId: String,
        call: () -> Unit
    ) {
        // The cover is shown before the limit check, so the limit path has to undo it through
        // restoreEditState.
        setEditLoading(true)
        val key = "$agentId-$msgId"
        if (RephraseCache.getCount(key) >= 2) {
            ToastUtil.showToast("已达到自动生成上限")
            restoreEditState()
            return
        }
        // Runs only after the limit check passes, so the view's start action is skipped when
        // nothing is sent.
        call()
        updateCommitState(true)
        // 历史生成内容与原文一起提交，避免重复生成
        val history = RephraseCache.getHistory(key).toMutableList()
        content?.let { history.add(it) }
        rephraseTask = rewriteApi.rephrase(
            history.toTypedArray(),
            roleId,
            threadId,
            agentId,
            chapterId,
            object : ResponseCallback<RephraseModel?>() {
                override fun onSuccess(model: RephraseModel?) {
                    // A null model, null content or blank content each show the network toast, and
                    // nothing is counted or cached.
                    if (model != null && model.content != null) {
                        if (!model.content!!.isBlank()) {
                            model.content?.let { newContent ->
                                RephraseCache.increaseCount(key)
                                RephraseCache.addHistory(key, newContent)
                                content?.let { RephraseCache.addHistory(key, it) }
                                // The generated text replaces the editor content and the cursor
                                // moves to its end.
                                inputView.setText(newContent)
                                val text = inputView.getEdit().getText()
                                if (text != null) {
                                    inputView.getEdit().setSelection(text.length)
                                }
                                aiRewriteView.onGenerateSuccess()
                            }
                        } else {
                            ToastUtil.showToast("网络错误，请稍后重试")
                        }
                    } else {
                        ToastUtil.showToast("网络错误，请稍后重试")
                    }
                    restoreEditState()
                }

                // Failure shows the network toast and restores the editor, leaving the count
                // unchanged.
                override fun onFail(errNo: String?) {
                    super.onFail(errNo)
                    ToastUtil.showToast("网络错误，请稍后重试")
                    restoreEditState()
                }
            })
    }

    /**
     * On each text change, re-evaluates the commit button and recomputes the scroll view's max
     * height, which also scrolls to the bottom after layout.
     */
    private val editCallback: InputCallback = object : InputCallback {
        override fun onTextChanged(content: String) {
            refreshCommitState()
            content.isBlank()
            updateScrollMaxHeight()
        }
    }

    /**
     * Swaps the editor for the lottie cover while a rephrase runs. INVISIBLE, not GONE, keeps the
     * editor's space in the layout so the panel keeps its size.
     */
    private fun setEditLoading(channelLoading: Boolean) {
        if (channelLoading) {
            lottieCoverView.visibility = View.VISIBLE
            inputView.visibility = View.INVISIBLE
        } else {
            lottieCoverView.visibility = View.INVISIBLE
            inputView.visibility = View.VISIBLE
        }
        onLoadingChanged(channelLoading)
    }

    private fun onLoadingChanged(value: Boolean) {
        if (value) {

        }
    }

    /**
     * Blank text dims the commit button. Non-blank text restores full alpha unless a submit is
     * still pending; for example, typing into an empty editor with no rewriteTask takes it from
     * 0.4 to 1.
     */
    private fun refreshCommitState() {
        if (inputView.getText().isBlank()) {
            setCommitAlpha(true)
            return
        }
        val task = rewriteTask
        if (task != null && !task.isDone()) {
            return
        }
        setCommitAlpha(false)
    }

    override fun getFragmentLayoutId(): Int = R.layout.activity_rewrite_msg_pop

    /**
     * Setup order matters: window flags and intent fields first, then view lookups and listeners,
     * then the AI view, keyboard, status-bar and inset handling, which read those views and
     * fields.
     */
    override fun initExtraViews() {
        // The system transition is turned off; the panel slide-in and the overlay fade below form
        // the entrance.
        overridePendingTransition(0, 0)

        setupWindowFlags()
        initIntentData()

        rootLayout = findViewById(R.id.rootCL)
        overlayView = findViewById(R.id.overlayView)
        contentLayout = findViewById(R.id.contentCL)

        contentLayout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.ugc_dialog_bottom_in))

        // 渐变遮罩 0% -> 50%
        val anim = ValueAnimator.ofInt(0, 50)
        anim.duration = 200
        anim.addUpdateListener {
            val percent = it.animatedValue as Int
            // Percent maps to alpha as percent / 100 * 255, so the final value 50 gives alpha 127,
            // a half-transparent black.
            val colorWithAlpha =
                Color.argb((percent / 100.0f * 255).toInt(), 0, 0, 0)
            overlayView.setBackgroundColor(colorWithAlpha)
        }
        anim.start()

        setContentBackground(R.color.transparent)
        setTitleText("")
        hideTitleBar()
        aiPicLayout = findViewById(R.id.clAiPIc)
        editLayout = findViewById(R.id.clEdit)
        inputView = findViewById(R.id.etMain)
        inputView.getEdit().minLines = 1

        // The Enter key or the IME Done action only hides the keyboard and consumes the action;
        // other actions return false and are handled as usual.
        inputView.getEdit().setOnEditorActionListener { textView, actionId, event ->
            if ((event != null && event.keyCode == KeyEvent.KEYCODE_ENTER)
                || actionId == EditorInfo.IME_ACTION_DONE
            ) {
                KeyboardUtils.hideKeyboard(this, currentFocus)
                true
            } else {
                false
            }
        }

        rootLayout = findViewById(R.id.rootCL)
        // A tap on the overlay logs the blank-area statistic, hides the keyboard and closes with
        // the exit animation, returning the current resultCode.
        overlayView.setOnClickListener { view ->
            traceMap?.let {
                StatisticsUtil.onEvent(
                    "aitheatre_chat", "rewrite_panel_blank", it
                )
            }
            KeyboardUtils.hideKeyboard(this, currentFocus)
            closeWithAnimation()
        }
        // A tap inside the panel only hides the keyboard.
        contentLayout.setOnClickListener { view ->
            KeyboardUtils.hideKeyboard(this, currentFocus)
        }

        rewriteTitleBar = findViewById(R.id.titleBar)
        rewriteTitleBar.setTitleText("改写")
        rewriteTitleBar.setTitleTextColor(Color.parseColor("#ffffff"))
        rewriteTitleBar.setRightDrawable(resources.getDrawable(R.drawable.ic_cancel_light))
        // The right image only records closeClicked through setCloseClicked.
        rewriteTitleBar.onTitleBarClickListener = object : OnTitleBarClickListener() {
            override fun onClickRightImg() {
                super.onClickRightImg()
                setCloseClicked(true)
            }
        }
        inputView.setTextChangeCallback(editCallback)

        lottieCoverView = findViewById(R.id.lottieCoverEtMain)

        bottomLayout = findViewById(R.id.rlBottom)
        // Read in a post because the height is 0 before the first layout.
        bottomLayout.post {
            bottomBarHeight = bottomLayout.getHeight()
        }
        commitLayout = findViewById(R.id.rlCommit)
        progressView = findViewById(R.id.progress)
        commitText = findViewById(R.id.tvCommit)
        commitLayout.setOnClickListener { view ->
            traceMap?.let {
                // The confirm statistic is sent before the alpha check, so taps on the dimmed
                // button are counted too.
                StatisticsUtil.onEvent(
                    "aitheatre_chat", "rewrite_panel_confirm", it
                )
            }
            // 提交按钮置灰时不响应
            if (commitLayout.alpha < 1f) {
                return@setOnClickListener
            }
            // submitRewrite dims the button at once, so further taps are ignored until endSubmit
            // restores full alpha.
            submitRewrite()
        }

        // The window's content frame; it receives the navigation-bar padding and is the view whose
        // insets the keyboard listener reads.
        rootView = window.findViewById(android.R.id.content)
        scrollView = findViewById(R.id.scroll)

        scrollView.isEditScrollEnable = false

        initAiRewriteView()

        registerKeyboardListener()

        // For example, an 80 px status bar on a density-3 screen gives 80 + 30 = 110 px.
        with(KeyboardUtils) { listenStatusBarHeight {
            scrollOffset =
                it.toInt() + DensityUtils.dp2px(10f)
        } }

        // 设置窗口背景透明
        val window = window
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val params = window.attributes
        // FLAG_DIM_BEHIND is set, but with dimAmount 0 the system dim stays invisible, so
        // overlayView's animated color is the only dimming.
        params.flags = params.flags or WindowManager.LayoutParams.FLAG_DIM_BEHIND
        params.dimAmount = 0f // 关键：把系统遮罩层设为0
        window.attributes = params

        requestEditFocus()

        initViewPaddingBottom(rootView)
    }

    /**
     * Lets content draw under a transparent status bar. Clearing translucent status lets
     * statusBarColor take effect, and the layout flags place content behind the bar; scrollOffset
     * later subtracts that bar's height.
     */
    private fun setupWindowFlags() {
        val window = window
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = Color.TRANSPARENT
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
    }

    /**
     * Posted so focus, cursor placement and the keyboard request run after the editor is attached
     * and laid out; SHOW_IMPLICIT requests the keyboard without forcing it.
     */
    private fun requestEditFocus() {
        inputView.getEdit().post {
            inputView.getEdit().requestFocus()
            val text = inputView.getEdit().getText()
            if (text != null) {
                inputView.getEdit().setSelection(text.length)
            }
            val manager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            manager.showSoftInput(inputView.getEdit(), InputMethodManager.SHOW_IMPLICIT)
        }
    }

    /**
     * Puts the original content back into the editor, which drops any edits or generated text, and
     * moves the cursor to its end.
     */
    override fun onErrorRetry() {
        inputView.setText(content)
        val edit = inputView.getEdit()
        edit.requestFocus()
        val text = edit.text
        if (text != null) {
            edit.setSelection(text.length)
        }
    }

    /**
     * Slides the panel out and fades the overlay from 50 to 0 percent over 200 ms. Only when the
     * slide-out ends is the result set, with resultCode and resultContent as "etContent", and the
     * activity finished without a system transition.
     */
    private fun closeWithAnimation() {
        val animation = AnimationUtils.loadAnimation(this, R.anim.ugc_dialog_bottom_out).apply {
            setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation?) {}
                override fun onAnimationRepeat(animation: Animation?) {}

                override fun onAnimationEnd(animation: Animation?) {
                    contentLayout.visibility = View.GONE
                    loadingView.visibility = View.GONE

                    val intent = Intent().apply {
                        putExtra("etContent", resultContent)
                    }
                    setResult(getResultCode(), intent)
                    finish()
                    overridePendingTransition(0, 0)
                }
            })
        }

        contentLayout.startAnimation(animation)
        if (loadingView.visibility == View.VISIBLE) {
            loadingView.startAnimation(animation)
        }

        val anim = ValueAnimator.ofInt(50, 0)
        anim.duration = 200
        anim.addUpdateListener {
            val percent = it.animatedValue as Int
            val colorWithAlpha =
                Color.argb((percent / 100.0f * 255).toInt(), 0, 0, 0)
            overlayView.setBackgroundColor(colorWithAlpha)
        }
        anim.start()
    }

    /**
     * Runs before any view reads these fields; traceMap stays null when no TraceParams param is
     * present.
     */
    private fun initIntentData() {
        content = getStringParam("content")
        msgId = getStringParam("msgId")
        threadId = getStringParam("threadId")
        roleId = getStringParam("roleId")
        chapterId = getStringParam("chapterId")
        agentId = getStringParam("agentId")
        val traceParams = getParam("traceMap", TraceParams::class.java)
        if (traceParams != null) {
            traceMap = traceParams.toMap()
        }
        Log.d(
            logTag,
            "initIntentData: $content $msgId $threadId $roleId $chapterId $agentId ----"
        )
    }

    /**
     * On each height change, contentLayout's bottom padding becomes the keyboard height plus the
     * navigation bar height, and the scroll view's max height is recomputed from it. For example,
     * a 2000 px screen with an 800 px keyboard, no navigation bar, a 110 px offset, a 120 px title
     * bar and a 150 px bottom row gives 820 px.
     */
    private fun registerKeyboardListener() {
        BgmPlayerManager.getInstance().addKeyBoardListener(this@RewriteMsgPopActivity,
            object : KeyBoardListener {
                override fun onKeyBoardHeightChange(
                    height: Int,
                    visible: Boolean
                ) {
                    super.onKeyBoardHeightChange(height, visible)
                    val navBarHeight: Int = applyNavBarHeight(rootView)
                    val totalBottomPadding = height + navBarHeight

                    setViewBottomPadding(contentLayout, totalBottomPadding)

                    val screenHeight = ScreenUtils.getScreenHeight(this@RewriteMsgPopActivity)
                    val scrollViewHeight = screenHeight - totalBottomPadding - scrollOffset
                    scrollView.maxHeightPx = scrollViewHeight - rewriteTitleBar.height - bottomBarHeight
                    scrollView.post {
                        scrollToBottom()
                    }
                }


                // When the keyboard shows, focus is requested in a task posted with no delay, so
                // it runs after the current callback; when it hides, focus is cleared. The title
                // bar is raised either way.
                override fun onKeyBoardStatusListener(visible: Boolean, b: Boolean) {
                    Log.d(getLogTag(), "onKeyBoardStatusListener: $visible")
                    rewriteTitleBar.bringToFront()
                    if (visible) {
                        Handler(Looper.getMainLooper()).postDelayed({
                            inputView.getEdit().requestFocus()
                        }, 0)
                    } else {
                        inputView.getEdit().clearFocus()
                    }
                }
            })
    }

    /**
     * Shared exit for every rephrase outcome and both limit checks. It resets the AI view,
     * re-evaluates the commit button, removes the loading cover, moves the cursor to the end, and
     * keeps focus only while the keyboard is showing.
     */
    private fun restoreEditState() {
        aiRewriteView.reset()
        updateCommitState(false)
        setEditLoading(false)
        val text = inputView.getEdit().getText()
        if (text != null) {
            inputView.getEdit().setSelection(text.length)
        }
        if (BgmPlayerManager.getInstance().isKeyBoardShowing()) {
            inputView.getEdit().requestFocus()
        } else {
            inputView.getEdit().clearFocus()
        }
    }

    /**
     * Alpha doubles as the enabled state: 0.4 when isLock is true and 1 otherwise; the commit
     * click handler ignores taps while alpha is below 1.
     */
    fun setCommitAlpha(isLock: Boolean) {
        if (isLock) {
            commitLayout.setAlpha(0.4f)
        } else {
            commitLayout.setAlpha(1f)
        }
    }

    /**
     * Sends the current editor text with msgId and threadId. A model with riskStatus 0 is
     * accepted: result code 1 and the text are stored and the popup starts closing. Any other
     * model shows its toast when it is non-blank and leaves the popup open. endSubmit runs on
     * every outcome.
     */
    fun submitRewrite() {
        val currentText = inputView.getText()
        setCommitAlpha(true)
        progressView.visibility = View.VISIBLE
        rewriteTask = rewriteApi.rewrite(currentText ?: "", msgId ?: "", threadId ?: "", object : ResponseCallback<RewriteModel?>() {
            override fun onSuccess(model: RewriteModel?) {
                if (model != null && model.riskStatus == 0) {
                    setResultCode(1)
                    resultContent = currentText
                    KeyboardUtils.hideKeyboard(this@RewriteMsgPopActivity, this@RewriteMsgPopActivity.currentFocus)
                    closeWithAnimation()
                } else if (model != null && model.toast != null) {
                    if (model.toast!!.isNotBlank()) {
                        ToastUtil.showToast(model.toast)
                    }
                }
                endSubmit()
            }

            override fun onFail(errNo: String?) {
                super.onFail(errNo)
                ToastUtil.showToast("网络错误，请稍后重试")
                endSubmit()
            }
        })
    }

    fun setCloseClicked(closeClicked: Boolean) {
        this.closeClicked = closeClicked
    }

    fun setResultCode(resultCode: Int) {
        this.resultCode = resultCode
    }

    /**
     * 应用导航栏高度适配到指定View
     * @param targetView 需要适配的目标View（如rootLayout、InputView等）
     * @return 导航栏高度（可选返回，方便后续逻辑使用）
     */
    fun applyNavBarHeight(targetView: View): Int {
        var navBarHeight = 0
        // 给targetView设置WindowInsets监听器
        ViewCompat.setOnApplyWindowInsetsListener(targetView) { v, insets ->
            // 获取导航栏/系统栏的Insets（WindowInsetsCompat兼容低版本）
            val systemBarsInsets = insets.getInsets(WindowInsetsCompat.Type.navigationBars())
            // 保存导航栏高度
            navBarHeight = systemBarsInsets.bottom

            // 给targetView设置底部内边距（避免被导航栏遮挡）
            v.setPadding(
                v.paddingLeft,
                v.paddingTop,
                v.paddingRight,
                navBarHeight
            )

            // 必须返回insets，否则后续View不会收到事件
            insets
        }
        return navBarHeight
    }

    /**
     * Posted so the listener is installed after the first layout. Each insets dispatch pads the
     * view's bottom by the navigation bar height, gives contentLayout the same padding and passes
     * the insets on unchanged. The keyboard listener also sets contentLayout's padding, so
     * whichever runs last wins.
     */
    fun initViewPaddingBottom(viewName: View) {
        viewName.post {
            var navBarHeight = 0
            ViewCompat.setOnApplyWindowInsetsListener(viewName) { v, insets ->
                // 获取底部导航栏/系统栏的Insets
                val systemBarsInsets = insets.getInsets(WindowInsetsCompat.Type.navigationBars())
                navBarHeight = systemBarsInsets.bottom

                // 给根布局设置底部内边距
                v.setPadding(
                    v.paddingLeft,
                    v.paddingTop,
                    v.paddingRight,
                    navBarHeight
                )
                Log.d(logTag, "initViewPaddingBottom: navBarHeight：" + navBarHeight)

                setViewBottomPadding(contentLayout, navBarHeight)
                insets
            }
        }
    }

    /**
     * Changes only the bottom padding and keeps the other three sides; an exception is printed and
     * swallowed.
     */
    fun setViewBottomPadding(
        targetView: View,
        bottomPaddingPx: Int
    ) {
        try {
            // 设置底部内边距（保留其余三边内边距）
            targetView.setPadding(
                targetView.paddingLeft,
                targetView.paddingTop,
                targetView.paddingRight,
                bottomPaddingPx
            )

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onClick(v: View?) {

    }

    fun getResultCode(): Int = resultCode

    fun getLogTag(): String = logTag

    override fun getThemeColorRes(): Int {
        return R.color.black
    }

    /**
     * Does not call super. It logs the close statistic, hides the keyboard and goes through
     * closeWithAnimation, so the result is set when the exit animation ends.
     */
    override fun onBackPressed() {
        traceMap?.let {
            StatisticsUtil.onEvent(
                "aitheatre_chat", "rewrite_panel_close", it
            )
        }
        KeyboardUtils.hideKeyboard(this, currentFocus)
        closeWithAnimation()
    }

    /**
     * Cancels and drops both request handles when the activity is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        rephraseTask?.cancel()
        rephraseTask = null
        rewriteTask?.cancel()
        rewriteTask = null
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onStop() {
        super.onStop()
    }

    companion object
}
