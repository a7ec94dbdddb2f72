/*
 * Builds a chat input bar that switches between a collapsed text preview (mInputText), an editable
 * field (mEdit) and a hold-to-talk voice panel (speckView), and shows an overlay (mDisInput) that
 * blocks input while it is visible. Typed text passes through an internal TextWatcher, which caps
 * the length, removes bracket pairs, updates icons and padding and saves a draft keyed by dataId,
 * and then forwards each callback to onTextWatcher. Sending runs sendMessage, then the bound
 * ScriptView's sendText, then onSendResult, with sendStatus deciding whether the loading layout or
 * the send icon shows. Voice mode is stored under the preference key "KEY_SHOW_SPECK_VIEW", so it
 * outlives this view. Owners call bindScriptView to connect a page, setData to load its draft, and
 * onDetach to unregister from EventBus.
 */
package com.baidu.newbridge.modules.main.main.view

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.baidu.crm.customui.baseview.BaseView
import com.baidu.newbridge.ChatMode
import com.baidu.newbridge.InputDraftManager
import com.baidu.newbridge.InputSendCallback
import com.baidu.newbridge.KeyBoardListener
import com.baidu.newbridge.KeyboardUtil
import com.baidu.newbridge.OnShowSpeckViewListener
import com.baidu.newbridge.PrefUtil
import com.baidu.newbridge.BgmPlayerManager
import com.baidu.newbridge.StringUtils
import com.baidu.newbridge.ActionRouter
import com.baidu.newbridge.DensityUtil2
import com.baidu.newbridge.EventBusHelper
import com.baidu.newbridge.EventSubscribe
import com.baidu.newbridge.LoginEvent2
import com.baidu.newbridge.AccountManager
import com.baidu.newbridge.NetworkUtil
import com.baidu.newbridge.SendCallback
import com.baidu.newbridge.StatisticsUtil
import com.baidu.newbridge.ToastUtil
import com.baidu.newbridge.modules.main.main.home.model.init.ScriptInitModel
import com.baidu.newbridge.modules.main.main.home.view.HomeBottomView
import com.baidu.newbridge.modules.main.main.home.view.ScriptView
import com.baidu.newbridge.modules.script.detail.activity.ScriptDetailActivity
import com.baidu.yuexia.R

import java.util.HashMap

import org.greenrobot.eventbus.ThreadMode

class ScriptInputView : BaseView {
    /**
     * Draft key and login source; resetInput sets it to null, and saveDraft receives
     * dataId.toString(), which for null is the text "null".
     */
    private var dataId: String? = null
    private var inputParent: View? = null
    private lateinit var mEdit: TouchEditText
    private lateinit var mSendIv: ImageView
    private var sendCallback: InputSendCallback? = null
    private var scriptView: ScriptView? = null
    /**
     * 0 at start and after a successful send, 1 while waiting for sendText's callback, 2 after a
     * failure; updateSendUi shows lottieLayout only for 1.
     */
    var sendStatus = 0
    private lateinit var lottieLayout: ConstraintLayout
    /**
     * Optional outside watcher; the internal watcher calls it after its own work, including on the
     * over-200 path, where it gets the same Editable the internal watcher received.
     */
    var onTextWatcher: TextWatcher? = null
    /**
     * Set only after the network and overlay checks pass, so attempts rejected by those checks
     * don't start the 500 ms throttle.
     */
    private var lastSendTime: Long = 0
    lateinit var inputLayout: ConstraintLayout
    private lateinit var mLogin: View
    private lateinit var mInputText: TextView
    private lateinit var mKuoHao: ImageView
    lateinit var speckIv: ImageView
    private lateinit var speckView: ScriptSpeckView
    lateinit var mDisInput: View
    /**
     * True from ACTION_DOWN until the 300 ms long-press check runs; while still true at ACTION_UP,
     * the touch counts as a tap.
     */
    private var clickPending = true
    private var longPressRunnable: Runnable? = null
    /**
     * True only while touch events from mInputText are being forwarded to speckView as a voice
     * press.
     */
    private var pressing = false
    private var touchDownTime: Long = 0
    private var inputModel: ScriptInitModel? = null
    private var speaking: Boolean = false
    /**
     * Replaced by each updateInputState call and may become null or empty, in which case the
     * default text is shown instead.
     */
    private var forbiddenToast: String? = "对方正在说话，稍等片刻"

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    override fun getLayoutId(context: Context?): Int {
        return R.layout.view_script_input_layout
    }

    override fun init(context: Context?) {
        // 10 dp side padding and 9 dp bottom padding around the whole bar.
        setPadding(DensityUtil2.dp2px(10.0f), 0, DensityUtil2.dp2px(10.0f), DensityUtil2.dp2px(9.0f))
        // Order matters: initSpeckView runs last because it touches mEdit and mInputText, which
        // are lateinit and only assigned in initEdit and initInputText.
        initInputParent()
        initEdit()
        initLoginView()
        initBracketButton()
        initSendButton()
        registerKeyboardListener()
        initInputText()
        initSpeckView()
        // Needed for onEventReceiver; onDetach must unregister, or the bus keeps a reference to
        // this view.
        EventBusHelper.getDefault().register(this)
    }

    private fun initSpeckView() {
        speckView = findViewById(R.id.speckView)
        speckIv = findViewById(R.id.speckIv)
        speckView.setScriptInputView(this)
        speckView.setOnSpeckListener(object : ScriptSpeckView.OnSpeckListener {
            override fun onSpeckStart(arouseType: String) {
                if (scriptView?.recyclerView != null) {
                    // Adds 43 dp of bottom padding to the message list over 250 ms while
                    // recording, and onSpeckEnd animates it back to 0.
                    val measuredPadding = DensityUtil2.dp2px(43.0f)
                    animatePadding(0, measuredPadding, scriptView!!.recyclerView)
                }
                // traceMap builds a new map on each read, so adding arouse_type here doesn't
                // change maps used by other events.
                val map = traceMap
                map["arouse_type"] = arouseType
                StatisticsUtil.showEvent("aitheatre_chat", "voice_recognition", map)
                speckIv.visibility = View.GONE
                isSpecking = true
                scriptView?.collapsePanel(false, true)
            }

            override fun onSpeckResult(text: String?) {
                // An empty recognition result is still logged, as a press_talk click.
                if (TextUtils.isEmpty(text)) {
                    StatisticsUtil.clickEvent("aitheatre_chat", "press_talk", traceMap)
                }
                speckIv.visibility = View.GONE
            }

            override fun onSpeckEnd() {
                if (scriptView?.recyclerView != null) {
                    val measuredPadding = DensityUtil2.dp2px(43.0f)
                    animatePadding(measuredPadding, 0, scriptView!!.recyclerView)
                }
                speckIv.visibility = View.VISIBLE
                isSpecking = false
            }

            override fun onSpeckCancel() {
                StatisticsUtil.customEvent("aitheatre_chat", "cancel_send", traceMap)
                speckIv.visibility = View.VISIBLE
                isSpecking = false
            }
        })
        speckIv.setOnClickListener(OnClickListener {
            scriptView?.collapsePanel(false, true)
            // speckIv's selected state serves as the voice-mode flag: selected means the voice
            // panel shows and the text field is hidden.
            speckIv.isSelected = !speckIv.isSelected
            if (speckIv.isSelected) {
                // INVISIBLE rather than GONE keeps the field's space in the layout while the voice
                // panel covers it.
                mEdit.visibility = View.INVISIBLE
                mInputText.visibility = View.GONE
                mEdit.clearFocus()
                KeyboardUtil.hideKeyboard(speckIv)
                speckIv.setImageResource(R.drawable.icon_keyboaed)
                speckView.visibility = View.VISIBLE
                PrefUtil.putBoolean("KEY_SHOW_SPECK_VIEW", true)
                StatisticsUtil.clickEvent("aitheatre_chat", "voice_input", traceMap)
                StatisticsUtil.showEvent("aitheatre_chat", "press_talk", traceMap)
                StatisticsUtil.showEvent("aitheatre_chat", "keyboard_input", traceMap)
            } else {
                mEdit.visibility = View.VISIBLE
                speckIv.setImageResource(R.drawable.icon_speck)
                mEdit.requestFocus()
                // Runs SpeckIconRunnable 100 ms after the focus request, not right away.
                speckIv.postDelayed(SpeckIconRunnable(this), 100)
                speckView.visibility = View.GONE
                PrefUtil.putBoolean("KEY_SHOW_SPECK_VIEW", false)
                StatisticsUtil.showEvent("aitheatre_chat", "voice_input", traceMap)
                StatisticsUtil.clickEvent("aitheatre_chat", "keyboard_input", traceMap)
            }
        })
        // Restores the voice mode saved by an earlier toggle; the keyboard is hidden only if the
        // field already had focus.
        if (PrefUtil.getBoolean("KEY_SHOW_SPECK_VIEW", false)) {
            speckIv.isSelected = true
            mEdit.visibility = View.INVISIBLE
            mInputText.visibility = View.GONE
            if (mEdit.hasFocus()) {
                mEdit.clearFocus()
                KeyboardUtil.hideKeyboard(speckIv)
            }
            speckIv.setImageResource(R.drawable.icon_keyboaed)
            speckView.visibility = View.VISIBLE
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun initInputText() {
        mInputText = findViewById(R.id.inputText)
        // A tap expands the preview into the field; setting the cursor and showing the keyboard
        // are posted so they run after the visibility change has been applied.
        mInputText.setOnClickListener(OnClickListener {
            mEdit.visibility = View.VISIBLE
            mEdit.requestFocus()
            mEdit.post {
                if (!TextUtils.isEmpty(mEdit.text)) {
                    try {
                        // Moves the cursor to the end of the restored text; any exception from
                        // setSelection is ignored.
                        mEdit.setSelection(mEdit.text?.length ?: 0)
                    } catch (e: Exception) {
                    }
                }
                KeyboardUtil.showKeyboard(mEdit)
            }
        })
        mInputText.setOnTouchListener { v, event ->
            var needConsume = TextUtils.isEmpty(mInputText.text)
            if (needConsume) {
                val action = event.actionMasked
                val eventTime = event.eventTime
                when (action) {
                    MotionEvent.ACTION_DOWN -> {
                        clickPending = true
                        touchDownTime = eventTime
                        // After 300 ms, a touch that has not lifted becomes a voice press. The
                        // check uses a copy of the down event and is cancelled when the touch
                        // lifts or is cancelled.
                        longPressRunnable?.let { mInputText.removeCallbacks(it) }
                        // Copies the down event because Android recycles the original after
                        // dispatch, and the runnable may replay it 300 ms later.
                        val downEvent = MotionEvent.obtain(event)
                        val runnable = Runnable {
                            longPressRunnable = null
                            if (clickPending) {
                                clickPending = false
                                // checkDisInputVisible returns true only when the overlay isn't
                                // visible; otherwise it shows the blocking toast, and neither
                                // voice mode nor the tap follows, because clickPending is already
                                // false.
                                if (checkDisInputVisible(true)) {
                                    scriptView?.collapsePanel(false, true)
                                    showSpeckMode()
                                    pressing = true
                                    // Replays the saved down event so speckView sees the gesture
                                    // start with its original downTime.
                                    sendTouchEvent(downEvent, MotionEvent.ACTION_DOWN)
                                }
                            }
                            // Recycles the copy whether or not voice mode started.
                            downEvent.recycle()
                        }
                        longPressRunnable = runnable
                        mInputText.postDelayed(runnable, 300)
                    }

                    MotionEvent.ACTION_MOVE -> {
                        if (pressing) {
                            sendTouchEvent(event, MotionEvent.ACTION_MOVE)
                        }
                    }

                    MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
                        longPressRunnable?.let { mInputText.removeCallbacks(it) }
                        longPressRunnable = null
                        if (pressing) {
                        // Forwards the lift to speckView, then goes back to the preview and clears
                        // the stored mode, so a long-press recording doesn't leave voice mode on
                        // the way the speckIv toggle does.
                        sendTouchEvent(event, action)
                        pressing = false
                        speckView.visibility = View.GONE
                        PrefUtil.putBoolean("KEY_SHOW_SPECK_VIEW", false)
                        mEdit.visibility = View.GONE
                        mInputText.visibility = View.VISIBLE
                    } else if (clickPending) {
                        // A lift before the 300 ms check fired counts as a tap and runs the click
                        // listener above.
                        mInputText.performClick()
                    }
                    }
                }
            }
            // Returning true here also stops the system's own click handling, which is why a tap
            // is raised by hand at ACTION_UP.
            needConsume
        }
        mDisInput = findViewById(R.id.disInputView)
        // Input starts blocked until updateInputState(true, …) or setDisInputVisibility hides the
        // overlay.
        mDisInput.visibility = VISIBLE
        mDisInput.setOnClickListener(OnClickListener {
            if (TextUtils.isEmpty(forbiddenToast)) {
                ToastUtil.showToast("对方正在说话，稍等片刻")
            } else {
                ToastUtil.showToast(forbiddenToast)
            }
            StatisticsUtil.showEvent("aitheatre_chat", "input_forbidden_toast", traceMap)
        })
    }

    private fun sendTouchEvent(event: MotionEvent, action: Int) {
        // Builds a single-pointer event from raw screen coordinates, so speckView gets positions
        // that don't depend on where mInputText sits.
        val newEvent = MotionEvent.obtain(
            event.downTime,
            event.eventTime,
            action,
            event.rawX,
            event.rawY,
            event.metaState
        )
        speckView.onTouchSpeck(newEvent!!, "longpress_input")
        // The copy is recycled once speckView has handled it.
        newEvent.recycle()
    }

    /**
     * Shows the voice panel for a long press and saves the mode; speckIv's selected state is left
     * as it is.
     */
    private fun showSpeckMode() {
        speckView.visibility = View.VISIBLE
        PrefUtil.putBoolean("KEY_SHOW_SPECK_VIEW", true)
        mEdit.visibility = View.INVISIBLE
        mInputText.visibility = View.GONE
        StatisticsUtil.showEvent("aitheatre_chat", "press_talk", traceMap)
    }

    private fun initLoginView() {
        mLogin = findViewById(R.id.loginView)
        mLogin.setOnClickListener { v: View? ->
            ActionRouter.startLogin(dataId, "active_input", context, null, null)
        }
        updateLoginVisibility()
    }

    private fun initEdit() {
        inputLayout = findViewById(R.id.inputLayout)
        mEdit = findViewById(R.id.edit)
        mEdit.addTextChangedListener(object : TextWatcher {
            // Snapshot of the text before each change; updateBracketState reads the deleted
            // character from it, since the new text no longer contains it.
            private var lastText = ""
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
                if (TextUtils.isEmpty(s)) {
                    lastText = ""
                } else {
                    lastText = s.toString()
                }
                if (onTextWatcher != null) {
                    onTextWatcher!!.beforeTextChanged(s, start, count, after)
                }
            }

            // Shared between onTextChanged, which marks a pair, and afterTextChanged, which
            // removes its remaining half.
            private var bracketPending = false
            private var bracketStart = 0
            private var bracketEnd = 0

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
                updateBracketState(s, start, before, count)
                if (onTextWatcher != null) {
                    onTextWatcher!!.onTextChanged(s, start, before, count)
                }
            }

            override fun afterTextChanged(s: Editable?) {
                // Example: pasting 205 characters cuts the text to its first 200 and puts the
                // cursor at 200. setText runs this watcher again with 200 characters, and that
                // nested pass does the bracket, icon, padding and draft work, so this pass returns
                // early.
                if (s.toString().length > 200) {
                    ToastUtil.showTipToast("最多输入200字")
                    val newStr = s.toString().substring(0, 200)
                    mEdit.setText(newStr)
                    try {
                        mEdit.setSelection(200)
                    } catch (e: Exception) {
                    }
                    if (onTextWatcher != null) {
                        onTextWatcher!!.afterTextChanged(s)
                    }
                    return
                }
                handleBracketCompletion(s)
                updateIconVisibility()
                updateEditPadding()
                // The draft is saved on every text change, keyed by dataId.
                InputDraftManager.getInstance().saveDraft(dataId.toString(), s.toString())
                mEdit.post {
                    BgmPlayerManager.getInstance().updateState(context, BgmPlayerManager.DEFAULT_TYPE, false, true)
                }
                if (onTextWatcher != null) {
                    onTextWatcher!!.afterTextChanged(s)
                }
            }

            private fun updateBracketState(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
                try {
                    // Only deletions are handled (before > count), and start is the index of the
                    // first removed character; a deletion at index 0 is skipped because start must
                    // be at least 1.
                    if (before > count && start >= 1 && start < lastText.length) {
                        // A pair that is already waiting to be removed isn't overwritten by a
                        // later deletion.
                        if (bracketPending) {
                            return
                        }
                        val preChar = lastText[start]
                        // Example: in "ab（）c", deleting '（' at index 2 finds '）' at index 3, so
                        // the pair range becomes 2..3.
                        if (preChar == '（') {
                            bracketStart = start
                            bracketEnd = start + 1
                            if (bracketEnd < lastText.length && lastText[bracketEnd] == '）') {
                                bracketPending = true
                            }
                        } else if (preChar == '）') {
                            // Example: in "ab（）", deleting '）' at index 3 finds '（' at index 2, so
                            // the pair range becomes 2..3.
                            bracketStart = start - 1
                            bracketEnd = start
                            if (bracketStart < lastText.length && lastText[bracketStart] == '（') {
                                bracketPending = true
                            }
                        }
                    }
                } catch (e: Exception) {
                }
            }

            private fun handleBracketCompletion(s: Editable?) {
                if (!bracketPending) {
                    return
                }
                if (TextUtils.isEmpty(s)) {
                    return
                }
                // Cleared before replaceText, because its setText runs this watcher again, and
                // that nested pass must not remove another character.
                bracketPending = false
                replaceText(s, bracketStart, bracketEnd)
            }

            // Keeps text before startDelete and from endDeleteStart on, dropping the remaining
            // half of the pair. Example: "ab）c" with 2..3 becomes "abc", and "ab（" with 2..3
            // becomes "ab"; the cursor goes to startDelete.
            private fun replaceText(
                s: Editable?,
                startDelete: Int,
                endDeleteStart: Int
            ) {
                try {
                    val start = startDelete
                    val replaceText = s.toString()
                    var newText: String? = ""
                    if (start > 0) {
                        newText = if (endDeleteStart == replaceText.length) {
                            replaceText.substring(0, start)
                        } else {
                            replaceText.substring(0, start) + replaceText.substring(endDeleteStart)
                        }
                    } else {
                        newText = if (endDeleteStart == replaceText.length) {
                            ""
                        } else {
                            replaceText.substring(endDeleteStart)
                        }
                    }
                    // setText runs the watcher again with the shortened text, which saves the
                    // draft and updates icons; failures are ignored, leaving the text as it was.
                    mEdit.setText(newText)
                    mEdit.setSelection(start)
                } catch (e: Exception) {
                }
            }
        })
        // Focus decides the mode: with focus, the field and bracket button show; without it, the
        // preview shows and copies the field's text.
        mEdit.onFocusChangeListener = OnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                mKuoHao.visibility = VISIBLE
                mInputText.visibility = View.GONE
                mEdit.visibility = View.VISIBLE
                StatisticsUtil.showEvent("aitheatre_chat", "input_bracket", traceMap)
            } else {
                mKuoHao.visibility = View.GONE
                mInputText.visibility = VISIBLE
                mInputText.text = mEdit.text
                mEdit.visibility = View.GONE
            }
        }
        mEdit.setOnEditorActionListener { v, actionId, event ->
            sendMessage()
            true
        }
    }

    private fun initBracketButton() {
        mKuoHao = findViewById(R.id.kuoHao)
        mKuoHao.setOnClickListener(OnClickListener {
            // Always appends "（）" at the end, not at the cursor, and places the cursor between the
            // two. Example: "hi" becomes "hi（）" with the cursor at 3.
            val oldText = mEdit.text.toString() + "（）"
            mEdit.setText(oldText)
            try {
                mEdit.setSelection(oldText.length - 1)
            } catch (e: Exception) {
            }
            StatisticsUtil.clickEvent("aitheatre_chat", "input_bracket", traceMap)
        })
    }

    private val traceMap: HashMap<String, Any>
        get() {
            // Fields come from the bound ScriptView's presenter, so values change after
            // bindScriptView or detachScriptView.
            val model = scriptView?.scriptPresenter?.scriptModel
            val map = StatisticsUtil.buildTraceMap(model)!!
            map["send_type"] = "input"
            val ctx = context
            if (ctx is ScriptDetailActivity) {
                ctx.fillCampaignParams(map)
            } else {
                map["visit_scene"] = "home"
            }
            if (ChatMode.TYPE_TALK == scriptView?.scriptPresenter?.chatMode) {
                map["script_mode"] = "chat"
            } else {
                map["script_mode"] = "immerse"
            }
            var recommendRank: Any = "1"
            if (scriptView != null) {
                // rec_rank is the 1-based page index: cIndex 0 gives "1", and "1" is also used
                // when no ScriptView is bound.
                recommendRank = scriptView!!.cIndex + 1
            }
            map["rec_rank"] = StringUtils.valueOf(recommendRank)
            return map
        }

    /**
     * 更新按钮状态
     */
    private fun updateIconVisibility() {
        val showSend = mEdit.text.toString().isNotEmpty()
        // With text, the send icon replaces the voice icon; when empty, the send icon goes
        // INVISIBLE so it keeps its layout space.
        if (showSend) {
            mSendIv.setVisibility(View.VISIBLE)
            speckIv.setVisibility(View.GONE)
        } else {
            mSendIv.setVisibility(View.INVISIBLE)
            speckIv.setVisibility(View.VISIBLE)
        }
    }

    private fun initInputParent() {
        inputParent = findViewById(R.id.inputParent)
    }

    private fun initSendButton() {
        lottieLayout = findViewById(R.id.lottieLayout)
        mSendIv = findViewById(R.id.sendIv)
        mSendIv.setOnClickListener { v: View? -> sendMessage() }
    }

    private fun registerKeyboardListener() {
        val keyBoardListener: KeyBoardListener = object : KeyBoardListener {
            override fun onKeyBoardStatusListener(
                show: Boolean,
                heightChanged: Boolean
            ) {
                // The ScriptView is told about every keyboard show and hide so it can adjust its
                // own layout.
                if (scriptView != null) {
                    scriptView!!.onKeyBoardStatusChange(show)
                }
                if (show) {
                    // While the keyboard is up, this view carries the tag 1 under
                    // R.id.tag_secound, and the tag is removed on hide.
                    setTag(R.id.tag_secound, 1)
                } else {
                    setTag(R.id.tag_secound, null)
                    // Dropping focus when the keyboard closes makes the focus listener fold the
                    // field back into the preview.
                    mEdit.clearFocus()
                }
                updateIconVisibility()
            }
        }
        BgmPlayerManager.getInstance().addKeyBoardListener(
            context as Activity,
            keyBoardListener
        )
    }

    var isSpecking: Boolean
        get() = speaking
        set(value) {
            speaking = value
        }

    fun updateInputState(isEnable: Boolean, toast: String?) {
        if (isEnable) {
            mDisInput.visibility = View.GONE
            // On re-enable, focus returns to the field only when the keyboard is already open, so
            // no keyboard is forced up.
            if (BgmPlayerManager.getInstance().isKeyBoardShow()) {
                mEdit.requestFocus()
            }
            speckView.alpha = 1.0f
        } else {
            mDisInput.visibility = View.VISIBLE
            // When blocked, the voice panel is dimmed to 0.6 alpha only while it is showing.
            if (speckView.visibility == View.VISIBLE) {
                speckView.alpha = 0.6f
            } else {
                speckView.alpha = 1.0f
            }
        }
        forbiddenToast = toast
    }

    private fun sendMessage() {
        val time = System.currentTimeMillis()
        // Drops any send within 500 ms of the last one that passed the network and overlay checks.
        if (time - lastSendTime < 500) {
            return
        }
        if (!NetworkUtil.isNetworkAvailable()) {
            ToastUtil.showToastRes(R.string.page_data_loader_no_network_msg)
            return
        }
        // 无法发送
        if (!checkDisInputVisible(true)) {
            return
        }
        // Set before the empty-text checks, so a rejected empty send also blocks the next 500 ms.
        lastSendTime = time
        val msg = mEdit.text.toString()
        if (TextUtils.isEmpty(msg)) {
            ToastUtil.showTipToast("内容不能为空")
            return
        }
        // Text made only of whitespace is rejected, but the text that is sent is not trimmed.
        if (TextUtils.isEmpty(msg.trim())) {
            ToastUtil.showTipToast("内容不能为空")
            return
        }
        // A visible loading layout means an earlier send is still waiting for its result.
        if (lottieLayout.visibility == VISIBLE) {
            return
        }
        sendStatus = 1
        scriptView?.sendText(msg, object : SendCallback {
            override fun onResult(
                isSuccess: Boolean,
                data: String?
            ) {
                onSendResult(isSuccess, data)
            }
        })
        if (sendCallback != null) {
            // The listener gets the text right away, before sendText reports success or failure.
            sendCallback!!.onScriptSelected(msg)
        }
        // The loading layout appears only if no result arrived within 300 ms; an earlier
        // onSendResult changes sendStatus, so updateSendUi isn't called here.
        mEdit.postDelayed({
            if (1 == sendStatus) {
                updateSendUi()
            }
        }, 300)
    }

    /**
     * Success clears the draft and both text views and shows the field; failure keeps the text. In
     * both cases input is then blocked, with the default toast, until updateInputState(true, …) is
     * called.
     */
    fun onSendResult(result: Boolean, data: String?) {
        if (result) {
            sendStatus = 0
            InputDraftManager.getInstance().removeDraft(dataId)
            mEdit.setText("")
            mInputText.visibility = GONE
            mInputText.text = ""
            mEdit.visibility = VISIBLE
        } else {
            sendStatus = 2
        }
        updateSendUi()
        updateInputState(false, null)
    }

    private fun updateSendUi() {
        // Status 1 shows the loading layout; 0 and 2 hide it and bring back the send or voice icon
        // based on the text.
        if (1 == sendStatus) {
            lottieLayout.visibility = VISIBLE
            mSendIv.visibility = INVISIBLE
        } else {
            lottieLayout.visibility = GONE
            updateIconVisibility()
        }
    }

    fun setOnInputSendListener(onSendFun: (String) -> Unit) {
        // sendMessage passes each sent text to this callback through onScriptSelected.
        sendCallback = ScriptSelectCallback(onSendFun)
    }

    fun setOnSpeckDownTimeListener(listener: ScriptSpeckView.OnSpeckDownTimeListener?) {
        // Forwarded straight to speckView.
        speckView.setOnSpeckDownTimeListener(listener)
    }

    var onShowSpeckView: OnShowSpeckViewListener?
        get() = null
        set(value) {}

    fun clearEdit() {
        mEdit.setText("")
    }

    fun detachScriptView(cIndex: Int?) {
        // Tells the old ScriptView to release the bottom view and that its page, at cIndex, is
        // hidden, and clears speckView's reference to it.
        if (scriptView != null) {
            scriptView!!.bindHomeBottomView(null, false)
            scriptView!!.onPageHidden(cIndex)
            speckView.setScriptView(null)
        }
        scriptView = null
    }

    override fun setEnabled(isEnable: Boolean) {
        super.setEnabled(isEnable)
    }

    fun bindScriptView(scriptView: ScriptView?, homeBottomView: HomeBottomView, isCurrent: Boolean) {
        // The old view is detached with the new view's cIndex before the new one is bound and told
        // its page is shown.
        detachScriptView(scriptView?.cIndex)
        this.scriptView = scriptView
        scriptView?.bindHomeBottomView(homeBottomView, isCurrent)
        this.scriptView?.onPageShown(scriptView?.cIndex)
        speckView.setScriptView(scriptView)
    }

    fun onDetach() {
        // Must be called by the owner; it is the only place the EventBus registration from init is
        // undone.
        EventBusHelper.getDefault().unregister(this)
        speckView.release()
    }

    @EventSubscribe(threadMode = ThreadMode.MAIN)
    fun onEventReceiver(event: Any?) {
        // Only LoginEvent2 is handled; other events are ignored.
        if (event is LoginEvent2) {
            updateLoginVisibility()
        }
    }

    fun updateLoginVisibility() {
        val isLogin = AccountManager.getInstance().isLogin()
        if (isLogin) {
            mLogin.visibility = GONE
        } else {
            mLogin.visibility = VISIBLE
        }
    }

    fun setData(id: String) {
        // Clears the old page's text and padding before switching dataId, then loads the draft
        // saved for id into both the field and the preview.
        resetInput()
        dataId = id
        val draft = InputDraftManager.getInstance().getDraft(id)
        mEdit.setText(draft)
        mInputText.text = draft
    }

    private fun resetInput() {
        dataId = null
        mEdit.setText("")
        // Default layout: 11 dp on the left and 100 dp on the right, leaving room for the buttons
        // over the field.
        mEdit.setPadding(DensityUtil2.dp2px(11.0f), 0, DensityUtil2.dp2px(100.0f), 0)
    }

    fun setDisInputVisibility(visibility: Int) {
        mDisInput.visibility = visibility
    }

    fun setInputStyle(inputModel: ScriptInitModel) {
        this.inputModel = inputModel
        // 颜色
        speckView.setBgColor(inputModel.chapter?.bgColor)
        // The field hint is replaced only when replyToast is non-empty; the preview always gets
        // the fixed hint.
        if (!TextUtils.isEmpty(inputModel.replyToast)) {
            mEdit.hint = inputModel.replyToast
        }
        mInputText.hint = "发消息或按住说话..."
        // Logs a voice_input impression only when text mode is active.
        if (!speckIv.isSelected) {
            StatisticsUtil.showEvent("aitheatre_chat", "voice_input", traceMap)
        }
    }

    override fun clearFocus() {
        super.clearFocus()
        // Also clears mEdit's focus, which through the focus listener folds it back into the
        // preview.
        mEdit.clearFocus()
    }

    private fun animatePadding(start: Int, end: Int, target: View) {
        // Animates only the bottom padding of target over 250 ms with an accelerate-decelerate
        // curve.
        val anim = ValueAnimator.ofInt(start, end)
        anim.duration = 250
        anim.addUpdateListener { animation ->
            val p = animation.animatedValue as Int
            target.setPadding(target.paddingLeft, target.paddingTop, target.paddingRight, p)
        }
        anim.interpolator = AccelerateDecelerateInterpolator()
        anim.start()
    }

    private fun updateEditPadding(update: Boolean = true) {
        if (update) {
            val width = mEdit.measuredWidth
            val paint = mEdit.paint
            val with = paint.measureText(mEdit.text.toString())
            // Room for text on one line: field width minus left padding minus the 100 dp kept for
            // buttons. Example: width 1000 px at 3x density gives 1000 − 33 − 300 = 667 px, so
            // text measuring 700 px switches to the wrapped layout.
            val maxWith = width - mEdit.paddingLeft - DensityUtil2.dp2px(100.0f)
            // 未测量时宽度为0
            if (width == 0 || with <= maxWith) {
                mEdit.setPadding(DensityUtil2.dp2px(11.0f), 0, DensityUtil2.dp2px(100.0f), 0)
                return
            }
            // Long text gets 11 dp on three sides and 40 dp at the bottom, which frees the right
            // side and leaves room below.
            mEdit.setPadding(
                DensityUtil2.dp2px(11.0f),
                DensityUtil2.dp2px(11.0f),
                DensityUtil2.dp2px(11.0f),
                DensityUtil2.dp2px(40.0f)
            )
        } else {
            mEdit.setPadding(DensityUtil2.dp2px(11.0f), 0, DensityUtil2.dp2px(100.0f), 0)
        }
    }

    fun checkDisInputVisible(needToast: Boolean = false): Boolean {
        // True when the overlay is not VISIBLE (GONE or INVISIBLE), that is, when input is
        // allowed; with needToast, a false result also shows the forbidden toast.
        val isVisible = mDisInput.visibility != VISIBLE
        if (needToast && !isVisible) {
            if (TextUtils.isEmpty(forbiddenToast)) {
                ToastUtil.showToast("对方正在说话，稍等片刻")
            } else {
                ToastUtil.showToast(forbiddenToast)
            }
        }
        return isVisible
    }

    companion object
}
