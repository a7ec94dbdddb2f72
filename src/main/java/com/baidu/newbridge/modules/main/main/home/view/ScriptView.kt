/*
 * Shows one script's interactive chat as a full-screen page and acts as the ChatView that its
 * ScriptChatPresenter drives. User input reaches the presenter through the input bar (sendText),
 * through taps on rows (ChatCallbackImpl) and through the capsule and pass overlay. The presenter
 * answers through the ChatView overrides. Those overrides rebuild chatList from the presenter's
 * list and then pick the narrowest adapter notification that still matches the change. chatLoaded
 * gates page selection, busy checks, sharing and automatic speech. It is cleared by loadScript and
 * releaseResources and set only by onChatLoaded. Automatic speech also depends on the TTS switch,
 * pause state, page visibility and a touch-based delay.
 */
package com.baidu.newbridge.modules.main.main.home.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.baidu.newbridge.ActivityLauncher
import com.baidu.newbridge.AdapterParam
import com.baidu.newbridge.AnimUtils
import com.baidu.newbridge.ChatCallback
import com.baidu.newbridge.ChatMode
import com.baidu.newbridge.ChatView
import com.baidu.newbridge.ConfigSwitch
import com.baidu.newbridge.DeleteDialogUtils
import com.baidu.newbridge.InputDraftManager
import com.baidu.newbridge.KeyboardUtil
import com.baidu.newbridge.OnPageLoadShowListener
import com.baidu.newbridge.RouteRequest
import com.baidu.newbridge.ScriptChatPresenter
import com.baidu.newbridge.SendCallback
import com.baidu.newbridge.SpeechManager
import com.baidu.newbridge.StatisticsUtil
import com.baidu.newbridge.StringUtils
import com.baidu.newbridge.TraceParams
import com.baidu.newbridge.modules.main.main.home.model.chat.BaseChatItemModel
import com.baidu.newbridge.modules.main.main.home.model.chat.HintChapterModel
import com.baidu.newbridge.modules.main.main.home.model.chat.HintNarrationModel
import com.baidu.newbridge.modules.main.main.home.model.chat.OtherBaseModel
import com.baidu.newbridge.modules.main.main.home.model.chat.OtherTextModel
import com.baidu.newbridge.modules.main.main.home.model.chat.SelfTextModel
import com.baidu.newbridge.modules.main.main.home.model.init.ScriptInitModel
import com.baidu.newbridge.modules.main.main.home.model.list.ScriptListItemModel
import com.baidu.newbridge.modules.main.main.home.model.msg.RoleInfo
import com.baidu.newbridge.modules.main.main.home.view.adapter.ScriptChatAdapter
import com.baidu.newbridge.modules.main.main.home.view.chat.base.BaseChatOtherView
import com.baidu.newbridge.modules.main.main.home.view.recycle.YXScriptRecyclerView
import com.baidu.newbridge.modules.main.main.home.view.voice.VoiceIconView
import com.baidu.newbridge.modules.main.main.view.NoNetWorkView
import com.baidu.newbridge.utils.debug.blur.BlurBgImageView
import com.baidu.yuexia.R

/**
 * One script's page: the background, the chat list, the info capsule, the voice button and the
 * pass overlay, driven by its ScriptChatPresenter. The input bar (HomeBottomView) is shared by the
 * pages of the home pager and bound to the page in front; the detail and rewind screens bind
 * their own. cIndex is the page's position in the home pager, -1 outside it.
 */
class ScriptView : FrameLayout, ChatView {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    /**
     * Told to move on to another script, after this one was deleted.
     */
    fun interface OnTurnNextListener {
        fun onTurnNext(agentId: String?)
    }

    private val bgView: BlurBgImageView
    val recyclerView: YXScriptRecyclerView
    val infoCapsuleView: InfoCapsuleView
    val voiceIconView: VoiceIconView
    private val loveAnimationView: LoveAnimationView
    private val passView: PassView
    private val stateLayout: View
    private val stateIv: ImageView
    private val stateTv: TextView
    private val stateRetryTv: TextView
    private val noNetWorkView: NoNetWorkView
    private val pageLoadingView: View
    private val chapterHintTv: TextView

    /**
     * The adapter's own list, holding only non-null rows. syncList rebuilds it from presenterList,
     * so rows must change through the presenter; a direct edit here lasts only until the next
     * sync.
     */
    private val chatList = ArrayList<BaseChatItemModel>()
    /**
     * The presenter's list as last handed over by appendChatItems. It is kept by reference, so
     * later syncs see rows the presenter has added since.
     */
    private var presenterList: List<BaseChatItemModel?>? = null
    /**
     * Shared with the adapter. modes[0] holds the current chat mode and colors[2] holds the count
     * of rows that cannot be picked in back mode.
     */
    private val adapterParam = AdapterParam()
    private val chatAdapter: ScriptChatAdapter
    val scriptPresenter: ScriptChatPresenter

    var cIndex = -1
    var agentId: String? = null
        private set
    var listItemModel: ScriptListItemModel? = null
    var homeBottomView: HomeBottomView? = null
        private set
    /**
     * By default, a finished or deleted script moves the pager one page forward with animation.
     */
    var onTurnNextListener: OnTurnNextListener? = OnTurnNextListener { notifyTurnNext(1, true) }

    /**
     * Asked whether the screen hosting this page is in front; unset counts as in front.
     */
    var mmParentVisibleCall: (() -> Boolean)? = null

    /**
     * Told once the chat of a script has been shown.
     */
    var onChatLoadedListener: ((ScriptView) -> Unit)? = null

    private var from: String? = null
    private var noSug: String? = null
    private var pageLoadShowListener: OnPageLoadShowListener? = null
    private var backTraceClickCallback: ((String, String, String) -> Unit)? = null
    private var fetchStoryNameCallback: ((String) -> Unit)? = null
    private var passViewActionListener: PassView.PassViewActionListener? = null
    private var chatModelChangeView: ChatModelChangeView? = null
    private var refreshLayout: HomeSwipeRefreshLayout? = null
    /**
     * Set by sendText and cleared on the first result (sent or returned), so each send reports to
     * its callback at most once.
     */
    private var sendCallback: SendCallback? = null
    private var sendingText: String? = null
    private var chatLoaded = false
    private var selected = false
    private var paused = false
    private var keyboardShown = false
    private var enableSpeakTTS = true
    /**
     * Wall-clock milliseconds before which automatic speech is held back; 0 means no wait.
     */
    private var autoSpeakBlockedUntil = 0L
    /**
     * The input state last reported by showStatus, kept so an input bar bound later can be brought
     * up to date at once.
     */
    private var statusEnabled = false
    private var statusHint: String? = null
    /**
     * Makes openSharePanel act at most once per loadScript.
     */
    private var shareOpened = false

    init {
        LayoutInflater.from(context).inflate(R.layout.view_script, this, true)
        bgView = findViewById(R.id.bgImageView)
        recyclerView = findViewById(R.id.recyclerView)
        infoCapsuleView = findViewById(R.id.infoCapsuleView)
        voiceIconView = findViewById(R.id.voiceIconView)
        loveAnimationView = findViewById(R.id.loveAnimationView)
        passView = findViewById(R.id.passView)
        stateLayout = findViewById(R.id.stateLayout)
        stateIv = findViewById(R.id.stateIv)
        stateTv = findViewById(R.id.stateTv)
        stateRetryTv = findViewById(R.id.stateRetryTv)
        noNetWorkView = findViewById(R.id.noNetWorkView)
        pageLoadingView = findViewById(R.id.pageLoadingView)
        chapterHintTv = findViewById(R.id.chapterHintTv)

        adapterParam.blurView = bgView
        // Pages start in immersive mode until setChatModel or onModeChanged says otherwise.
        adapterParam.modes[0] = ChatMode.TYPE_IMMERSE
        chatAdapter = ScriptChatAdapter(chatList, adapterParam, { id, msg, role ->
            backTraceClickCallback?.invoke(id, msg, role)
        }, this)
        chatAdapter.setChatListener(ChatCallbackImpl())
        val layoutManager = LinearLayoutManager(context)
        // New messages come in at the bottom, where the list starts.
        layoutManager.stackFromEnd = true
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = chatAdapter
        recyclerView.setLoveAnimationView(loveAnimationView)
        // A single tap on the list closes the keyboard but leaves the suggestions alone.
        recyclerView.onSingleClickListener = OnClickListener { collapsePanel(true, false) }
        recyclerView.onLikeClickListener = OnClickListener {
            // A double tap likes the script with a count of 1, except on preview pages.
            if (!scriptPresenter.previewMode) {
                infoCapsuleView.likeView.requestLike(1, true)
            }
        }
        // A row takes the taps on it, before the list's own touch handling: the list is told to
        // check the taps as they pass through it, so a double tap on a row likes too.
        recyclerView.addOnItemTouchListener(object : RecyclerView.SimpleOnItemTouchListener() {
            override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                if (e.action == MotionEvent.ACTION_DOWN && rv.findChildViewUnder(e.x, e.y)?.isClickable == true) {
                    recyclerView.checkClickOnTouch = true
                }
                // Returning false means the listener only flags the tap and never takes the
                // gesture away from the rows or the list.
                return false
            }
        })
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Older history is paged in when the list is dragged to its top; immersive mode
                // only shows the newest messages, so it never pages.
                if (dy < 0 && !recyclerView.canScrollVertically(-1)
                    && scriptPresenter.chatMode != ChatMode.TYPE_IMMERSE
                ) {
                    // loadMoreHistory then reports the new rows through updateProgress, which
                    // keeps the rows on screen in place.
                    scriptPresenter.loadMoreHistory()
                }
            }
        })
        bgView.setScrollViews(recyclerView, this)

        // The listeners above read scriptPresenter, which is only assigned here. They are safe
        // because they run on touch and scroll events, which cannot arrive while the constructor
        // runs.
        scriptPresenter = ScriptChatPresenter(this)

        infoCapsuleView.bindScriptView(this)
        infoCapsuleView.bindBlurBgImageView(bgView)
        infoCapsuleView.onOptionsCallBack = object : InfoCapsuleView.OptionsCallback {
            override fun onPanelStateChanged(isOpen: Boolean, confirmRecall: Boolean) {
                if (isOpen) {
                    // Opening the options panel silences any speech that is playing.
                    SpeechManager.getInstance().stop(5)
                }
            }

            override fun onDeleteRequested(callback: () -> Unit) {
                deleteScript(callback)
            }

            override fun onRecallSelected(msgId: String?, msg: String?) {
                restartFrom(msgId, msg)
            }
        }
        voiceIconView.scriptView = this
        voiceIconView.bindBlurView(bgView)
        passView.onPassViewClickListener = PassActionListener()
        passView.onShareListener = object : PassView.PassShareListener {
            override fun onShareToggle(open: Boolean) {
                if (open) {
                    // The share toggle opens the capsule's share panel with "2" as the evoke
                    // source; closing it does nothing here.
                    infoCapsuleView.showSharePanel("2")
                }
            }

            override fun onShareSelected(shareType: String) {
            }
        }
        // Both retry controls reload the current script with the stored settings and show the page
        // loader.
        stateRetryTv.setOnClickListener { reload() }
        noNetWorkView.retryClickListener = OnClickListener { reload() }
    }

    // ---- Loading a script ----

    /**
     * Opens a script on this page. from is the entry source; noSug "1" turns reply suggestions
     * off; showLoading shows the page loader until the chat is there.
     */
    fun loadScript(agentId: String?, isPreview: Boolean, showLoading: Boolean, from: String?, noSug: String?) {
        // A null or empty id leaves the page as it was. Because of this check, agentId!! below
        // cannot fail.
        if (TextUtils.isEmpty(agentId)) {
            return
        }
        this.agentId = agentId
        this.from = from
        this.noSug = noSug
        // Clearing chatLoaded makes isBusy true and keeps onPageShown from selecting the page
        // until onChatLoaded runs for the new chat.
        chatLoaded = false
        shareOpened = false
        passView.visibility = GONE
        infoCapsuleView.previewModel = isPreview
        // The voice button gets the page index and pager before its data, so setData can already
        // relate the script to this page's position.
        voiceIconView.cIndex = cIndex
        voiceIconView.viewPager = viewPagerOf()
        voiceIconView.setData(listItemModel)
        scriptPresenter.previewMode = isPreview
        scriptPresenter.setAgent(agentId!!, from, noSug)
        scriptPresenter.openScript(showLoading)
    }

    fun loadScriptWithDefaults(agentId: String?, isPreview: Boolean) {
        loadScript(agentId, isPreview, false, null, null)
    }

    private fun reload() {
        stateLayout.visibility = GONE
        noNetWorkView.visibility = GONE
        // Reuses the preview flag, entry source and suggestion setting of the last load, so a
        // retry opens the same script in the same way.
        loadScript(agentId, scriptPresenter.previewMode, true, from, noSug)
    }

    /**
     * Restarts the chat from a message: "0" from the beginning, otherwise from msgId, resending
     * msg (the user's text there) when given.
     */
    private fun restartFrom(msgId: String?, msg: String?) {
        if (TextUtils.isEmpty(msgId)) {
            return
        }
        // Speech is stopped before resending so a reply from the old chat does not keep playing
        // over the restarted one.
        SpeechManager.getInstance().stop(6)
        passView.visibility = GONE
        scriptPresenter.openScriptWithResend(msgId, msg, true)
    }

    private fun deleteScript(onDeleted: () -> Unit) {
        // Without an agent id there is nothing to delete and no dialog opens. On confirm, the
        // dialog's result goes to ScriptDeleteConfirmCallback together with onDeleted and this
        // page.
        val id = agentId ?: return
        DeleteDialogUtils().show(context, 1, id, 0) { data ->
            ScriptDeleteConfirmCallback(onDeleted, this).onConfirm(data)
        }
    }

    fun releaseResources() {
        SpeechManager.getInstance().stop(6)
        scriptPresenter.cancelContinue()
        // Leaves the page not ready, so isChatReady is false and tryAutoSpeak does nothing until a
        // script is loaded again.
        chatLoaded = false
        voiceIconView.unregisterEventBus()
    }

    // ---- Hosts ----

    fun setOnPageLoadShowListener(listener: OnPageLoadShowListener?) {
        pageLoadShowListener = listener
    }

    fun setBackTraceClickCallback(callback: (String, String, String) -> Unit) {
        backTraceClickCallback = callback
    }

    fun setFetchStoryNameCallback(callback: (String) -> Unit) {
        fetchStoryNameCallback = callback
    }

    fun setOnPassViewClickListener(listener: PassView.PassViewActionListener?) {
        passViewActionListener = listener
    }

    fun setEnableSpeakTTS(enable: Boolean) {
        enableSpeakTTS = enable
        if (!enable) {
            // Turning speech off also cuts off the current utterance; turning it on only lets
            // isPaused allow speech again.
            SpeechManager.getInstance().stop(3)
        }
    }

    /**
     * The chat mode: immersive (the newest messages over the background), talk (the whole chat)
     * or back (picking a message to restart from).
     */
    fun setChatModel(mode: ChatMode) {
        // The mode goes into adapterParam first, so the back-mode check in appendChatItems and the
        // adapter read the new mode when the presenter reports rows.
        adapterParam.modes[0] = mode
        scriptPresenter.switchChatMode(mode)
        chatAdapter.setChatModelType(mode)
    }

    fun bindChatModelChangeView(view: ChatModelChangeView?) {
        chatModelChangeView = view
        // The switch view gets this page so it can ask the page to change mode.
        view?.setScriptView(this)
    }

    /**
     * Same as bindChatModelChangeView.
     */
    fun bindChangeLayout(view: ChatModelChangeView?) {
        bindChatModelChangeView(view)
    }

    fun bindRefreshLayout(layout: HomeSwipeRefreshLayout?) {
        refreshLayout = layout
    }

    /**
     * The input bar of the page in front; null when the page loses it.
     */
    fun bindHomeBottomView(view: HomeBottomView?, isCurrent: Boolean) {
        // Passing null only drops the reference; the bar keeps its own link to this page.
        homeBottomView = view
        if (view == null) {
            return
        }
        view.scriptView = this
        val model = scriptPresenter.scriptModel
        val id = agentId
        // Script data needs both a loaded model and an id; before the first load only the input
        // state below is pushed.
        if (model != null && id != null) {
            view.setScriptData(id, model)
            view.setPassMode(scriptPresenter.isScriptPassed())
        }
        // Always pushed, so the bar shows this page's input state as soon as the page comes to the
        // front.
        view.onInputChanged(statusEnabled, statusHint)
    }

    fun viewPagerOf(): ViewPager2? {
        var parent = parent
        // Walks up the parent chain, so it also finds a pager that holds the page inside nested
        // layouts; a detached page returns null.
        while (parent != null) {
            if (parent is ViewPager2) {
                return parent
            }
            parent = parent.parent
        }
        return null
    }

    /**
     * Moves the home pager by direction pages (1 the next script); outside a pager the host is
     * asked to move on instead.
     */
    fun notifyTurnNext(direction: Int, smooth: Boolean) {
        val pager = viewPagerOf()
        if (pager == null) {
            // Outside a pager, only a forward move is passed on; zero or negative directions are
            // ignored.
            if (direction > 0) {
                passViewActionListener?.onPassNext()
            }
            return
        }
        val count = pager.adapter?.itemCount ?: 0
        val target = pager.currentItem + direction
        // Moves past either end are dropped, e.g. currentItem 3, direction 1, count 4 gives target
        // 4, which is outside 0..3, so the pager stays.
        if (target in 0 until count) {
            pager.setCurrentItem(target, smooth)
        }
    }

    fun goBack() {
        (context as? Activity)?.onBackPressed()
    }

    fun onPageShown(index: Int?) {
        selected = true
        // If the chat is still loading, onChatLoaded selects the page instead once it is there.
        if (chatLoaded) {
            scriptPresenter.onPageSelected(cIndex)
        }
    }

    fun onPageHidden(index: Int?) {
        selected = false
        // A hidden page stops its speech and closes the keyboard so neither carries over to the
        // next page.
        SpeechManager.getInstance().stop(4)
        collapsePanel(true, false)
    }

    fun onPauseScript() {
        // isPaused reads this flag, so no automatic speech starts until onReturnToScript clears
        // it.
        paused = true
        SpeechManager.getInstance().stop(5)
    }

    fun onReturnToScript() {
        paused = false
    }

    /**
     * hideKeyboard closes the keyboard; hideSuggestion folds the reply suggestions away.
     */
    fun collapsePanel(hideKeyboard: Boolean, hideSuggestion: Boolean) {
        if (hideKeyboard) {
            KeyboardUtil.hideKeyboard(this)
        }
        if (hideSuggestion) {
            // The presenter is told whether the keyboard is up so it can fold the suggestions to
            // match.
            scriptPresenter.hideSuggestion(keyboardShown)
        }
    }

    fun onKeyBoardStatusChange(show: Boolean) {
        keyboardShown = show
        scriptPresenter.onKeyboardShown(show)
        if (show) {
            // With the keyboard up, the list jumps to the last row so the newest message stays in
            // view.
            scrollToBottom()
        }
    }

    /**
     * Sends the text of the input bar; callback learns whether it went out.
     */
    fun sendText(text: String, callback: SendCallback?) {
        sendCallback = callback
        sendingText = text
        // The user just spoke, so the wait is lifted and the reply may be spoken as soon as it
        // settles.
        resetAutoSpeak(true)
        scriptPresenter.sendText(text)
    }

    /**
     * Opens the share panel once, when the screen was opened to share (intent extra
     * "showShare" = "1").
     */
    fun openSharePanel(panelEvoke: String) {
        val activity = context as? Activity ?: return
        // All three must hold: the screen was opened to share, this load has not shared yet, and
        // the chat is loaded.
        if (shareOpened || activity.intent?.getStringExtra("showShare") != "1" || !chatLoaded) {
            return
        }
        shareOpened = true
        infoCapsuleView.showSharePanel(panelEvoke)
    }

    // ---- Automatic speech ----

    /**
     * Speaking waits 3 s after the user's last touch; speakNow lifts the wait.
     */
    fun resetAutoSpeak(speakNow: Boolean) {
        // e.g. a touch at time T with speakNow false blocks automatic speech until T + 3000 ms.
        autoSpeakBlockedUntil = if (speakNow) 0L else System.currentTimeMillis() + AUTO_SPEAK_DELAY
    }

    /**
     * Same as resetAutoSpeak.
     */
    fun resetAutoSpeakWithDefaults(speakNow: Boolean) {
        resetAutoSpeak(speakNow)
    }

    /**
     * Speaks the newest settled reply when automatic speech is on and allowed now.
     */
    fun tryAutoSpeak() {
        // isPaused() returns true when speaking is allowed, so the early return happens when
        // speech is not allowed, the config switch is off, or something is already speaking.
        if (!chatLoaded || !isPaused() || !ConfigSwitch.check() || SpeechManager.getInstance().isSpeaking()) {
            return
        }
        // Walks from the newest row back. Rows that are still loading, have failed or are blank
        // are skipped, and so are rows of other kinds.
        for (item in scriptPresenter.chatItems.reversed()) {
            if (item is OtherTextModel && !item.isLoading && !item.isError && !item.value.isNullOrBlank()) {
                scriptPresenter.playItem(item)
                return
            }
            // A narration or the user's own message ends the search, so a reply older than the
            // user's last message is never played again.
            if (item is HintNarrationModel || item is SelfTextModel) {
                return
            }
        }
    }

    fun traceMapOf(): HashMap<String, Any?> {
        val map = HashMap<String, Any?>()
        StatisticsUtil.buildTraceMap(scriptPresenter.scriptModel)?.let { map.putAll(it) }
        map["visit_scene"] = "home"
        // Only talk mode counts as "chat"; back mode is reported as "immerse".
        map["script_mode"] = if (scriptPresenter.chatMode == ChatMode.TYPE_TALK) "chat" else "immerse"
        // The rank is one-based: cIndex -1 (outside the pager) gives "1", and cIndex 2 gives "3".
        map["rec_rank"] = StringUtils.valueOf(if (cIndex < 0) 1 else cIndex + 1)
        return map
    }

    // ---- ChatView ----

    override fun getViewContext(): Context {
        return context
    }

    override val bgImageView: BlurBgImageView
        get() = bgView

    override val curIndex: Int
        get() = cIndex

    override val curIsSelected: Boolean
        get() = selected || (cIndex >= 0 && viewPagerOf()?.currentItem == cIndex)

    override fun showTitle(title: String, text: String) {
        // Reported once per answered message: title is its id, text how it was sent.
        val map = traceMapOf()
        map["msg_id"] = title
        map["send_type"] = text
        StatisticsUtil.onEvent("aitheatre_chat", "msg_reply", map)
    }

    override fun initScript(model: ScriptInitModel?, chatMode: ChatMode, have: Boolean) {
        // The chat mode and flag are not used here; the mode reaches the page through setChatModel
        // and onModeChanged.
        applyScript(model)
    }

    override fun isBusy(): Boolean {
        // Busy while the chat loads and while the user's send or a continuation is in progress.
        return !chatLoaded || isScriptRunning()
    }

    override fun setLoading(load: Boolean) {
        pageLoadingView.visibility = if (load) VISIBLE else GONE
    }

    override fun appendChatItems(list: List<BaseChatItemModel?>?, chatMode: ChatMode, scrollToBottom: Boolean) {
        presenterList = list
        // The rows are rebuilt before the back-mode limit is set, so colors[2] counts the new
        // rows.
        syncList()
        if (chatMode == ChatMode.TYPE_BACK || adapterParam.modes[0] == ChatMode.TYPE_BACK) {
            // The newest message cannot be picked: restarting from it would change nothing.
            adapterParam.colors[2] = chatList.size
        }
        // A full refresh, because appended rows can land anywhere in the rebuilt list.
        chatAdapter.notifyDataSetChanged()
        if (scrollToBottom) {
            this.scrollToBottom()
        }
    }

    override fun showHintChapter(hintChapterModel: HintChapterModel?) {
        val chapter = hintChapterModel ?: return
        chapterHintTv.text = if (TextUtils.isEmpty(chapter.title)) {
            "第 ${chapter.idx + 1} 章"
        } else {
            "第 ${chapter.idx + 1} 章  ${chapter.title}"
        }
        AnimUtils.fadeIn(chapterHintTv, 300)
        // The hint fades in over 300 ms, and the fade-out is posted to start 2000 ms after this
        // call.
        chapterHintTv.postDelayed({ AnimUtils.fadeOut(chapterHintTv, 300) }, 2000)
    }

    override fun hideTyping() {
        // Drops the pending send without reporting a result to its callback.
        sendCallback = null
        sendingText = null
    }

    /**
     * Rows were inserted at nodeIndex (the history header or a history page); the list keeps the
     * rows the user is looking at in place.
     */
    override fun updateProgress(varReplace: Boolean, nodeIndex: Int, curVarIndex: Int) {
        // The old rows are copied before syncing, because syncList clears and refills chatList in
        // place.
        val old = ArrayList(chatList)
        syncList()
        // Leaves out the curVarIndex rows starting at nodeIndex. If what remains matches the old
        // rows, only an insert happened.
        val kept = chatList.filterIndexed { i, _ -> i < nodeIndex || i >= nodeIndex + curVarIndex }
        // e.g. 10 old rows, nodeIndex 0, curVarIndex 5: the new list has 15 rows, rows 5..14 must
        // be the old 0..9, and the adapter is told that 5 rows were inserted at 0.
        if (curVarIndex > 0 && nodeIndex in 0..old.size && sameRows(old, kept)) {
            chatAdapter.notifyItemRangeInserted(nodeIndex, curVarIndex)
        } else if (nodeIndex in old.indices && sameRows(old, chatList, nodeIndex)) {
            chatAdapter.notifyItemChanged(nodeIndex)
        } else {
            chatAdapter.notifyDataSetChanged()
        }
    }

    override fun addOtherMessage(record: OtherBaseModel?, roleInfo: RoleInfo?) {
        // The new message is already in the shared list; the page only has to scroll to it.
        scrollToBottom()
    }

    /**
     * The role speaking now; its figure becomes the background.
     */
    override fun showRole(roleInfo: RoleInfo?) {
        val figure = roleInfo?.figure
        // A role without a figure keeps the current background.
        if (!TextUtils.isEmpty(figure)) {
            bgView.setBgImage(figure)
        }
    }

    override fun addSelfMessage(selfTextModel: SelfTextModel?, showRole: Boolean) {
        val callback = sendCallback
        // The callback is cleared before it is called, so a second report for the same send
        // reaches no one.
        sendCallback = null
        callback?.onResult(true, selfTextModel?.text)
    }

    override fun restoreScript(scriptModel: ScriptInitModel?, scrollToLatest: Boolean) {
        applyScript(scriptModel)
        if (scrollToLatest) {
            scrollToLatest()
        }
    }

    override fun clearChat() {
        chatList.clear()
        // Only the adapter's copy is emptied; presenterList stays, so the next sync shows the
        // presenter's rows again.
        chatAdapter.notifyDataSetChanged()
    }

    override fun updateChatItem(chatItem: BaseChatItemModel?) {
        scrollToBottom()
    }

    override fun removeItem(removeIndex: Int) {
        // Out-of-range indexes are ignored. Only the adapter's copy loses the row, so the next
        // syncList restores it unless the presenter has removed it too.
        if (removeIndex in 0 until chatList.size) {
            chatList.removeAt(removeIndex)
            chatAdapter.notifyItemRemoved(removeIndex)
        }
    }

    override fun showStatus(visible: Boolean, text: String?) {
        statusEnabled = visible
        statusHint = text
        homeBottomView?.onInputChanged(visible, text)
    }

    override fun scrollToBottom() {
        if (chatList.isNotEmpty()) {
            // Jumps without animation; scrollToLatest below scrolls smoothly instead.
            recyclerView.scrollToPosition(chatList.size - 1)
        }
    }

    override fun scrollToLatest() {
        if (chatList.isNotEmpty()) {
            recyclerView.smoothScrollToPosition(chatList.size - 1)
        }
    }

    override fun setInputEnabled(enable: Boolean) {
        // Keeps the last hint and only changes whether input is enabled.
        showStatus(enable, statusHint)
    }

    /**
     * The user's message came back unsent: its text goes back into the input bar.
     */
    override fun addChatItem(chatItem: BaseChatItemModel?) {
        // Falls back to the text given to sendText when the returned row is not the user's text.
        val text = (chatItem as? SelfTextModel)?.text ?: sendingText
        val callback = sendCallback
        sendCallback = null
        sendingText = null
        callback?.onResult(false, text)
        val id = agentId
        val bottomView = homeBottomView
        // The text is saved as this script's draft, and the input view reloads it by id, so the
        // user can send it again.
        if (!TextUtils.isEmpty(text) && id != null && bottomView != null) {
            InputDraftManager.getInstance().saveDraft(id, text)
            bottomView.inputView.setData(id)
        }
    }

    override fun isScriptRunning(): Boolean {
        return scriptPresenter.userSent || scriptPresenter.isContinuing
    }

    /**
     * True while speech may start by itself: speaking is on, the screen and the page are in front,
     * and the user has not touched the page for a moment.
     */
    override fun isPaused(): Boolean {
        // A missing host check counts as the host screen being in front.
        return enableSpeakTTS && !paused
                && (mmParentVisibleCall?.invoke() ?: true)
                && hasMoreChat()
                && System.currentTimeMillis() >= autoSpeakBlockedUntil
    }

    /**
     * True when this page is the one in front, so the last message may be played.
     */
    override fun hasMoreChat(): Boolean {
        // A page outside the pager always counts as in front.
        return cIndex < 0 || curIsSelected
    }

    override fun showGuide() {
        // Looks from the newest row back, so only the latest row that offers reply suggestions
        // shows the tip.
        for (item in chatList.reversed()) {
            if (item is OtherBaseModel && item.showReplaySuggestIcon) {
                (item.otherBaseView as? BaseChatOtherView<*>)?.showSuggestTip()
                return
            }
        }
    }

    override fun refreshList() {
        syncList()
        chatAdapter.notifyDataSetChanged()
    }

    /**
     * count rows from start were removed from the list.
     */
    override fun setCurrentRange(start: Int, end: Int) {
        val old = ArrayList(chatList)
        syncList()
        // Only a clean cut at the end is animated, e.g. 12 old rows, 8 new, start 8 and end 4 with
        // the first 8 rows unchanged; end is used as the count.
        if (start == chatList.size && end > 0 && old.size == start + end && sameRows(old.subList(0, start), chatList)) {
            chatAdapter.notifyItemRangeRemoved(start, end)
        } else {
            chatAdapter.notifyDataSetChanged()
        }
    }

    /**
     * The row at position changed; when other rows came or went too, the whole list is told.
     */
    override fun notifyItemChanged(position: Int) {
        val old = ArrayList(chatList)
        syncList()
        // Animated only when the size is the same and every row other than position is the same
        // object.
        if (position in old.indices && sameRows(old, chatList, position)) {
            chatAdapter.notifyItemChanged(position)
        } else {
            chatAdapter.notifyDataSetChanged()
        }
    }

    override fun onScriptPassed() {
        // Without a loaded script model, the overlay and the input bar stay as they are.
        val model = scriptPresenter.scriptModel ?: return
        passView.setData(model)
        // The input bar switches to pass mode together with the overlay.
        homeBottomView?.setPassMode(true)
    }

    override fun isChatReady(): Boolean {
        return chatLoaded && isAttachedToWindow
    }

    override fun hideLoadingState() {
        pageLoadingView.visibility = GONE
    }

    override fun isInputIdle(): Boolean {
        // Idle means the keyboard is down and the input bar is not recording speech; a missing bar
        // counts as not recording.
        return !keyboardShown && homeBottomView?.inputView?.isSpecking != true
    }

    override fun hideLoadingView() {
        pageLoadingView.visibility = GONE
        stateLayout.visibility = GONE
        noNetWorkView.visibility = GONE
    }

    override fun showEmptyView() {
        stateLayout.visibility = GONE
        noNetWorkView.visibility = GONE
        // The page loader stands in for the empty state here, with the error views hidden.
        pageLoadingView.visibility = VISIBLE
    }

    override fun onChatLoaded() {
        // Set before anything else, so the listeners below and the posted selection already see
        // the page as ready.
        chatLoaded = true
        hideLoadingView()
        pageLoadShowListener?.onPageLoadShow(false, true)
        if (cIndex < 0 || curIsSelected) {
            // Posted so the selection runs after this call and the listener below have finished.
            post { scriptPresenter.onPageSelected(cIndex) }
        }
        onChatLoadedListener?.invoke(this)
    }

    override fun stopLoadingAnim() {
        refreshLayout?.setRefreshing(false)
    }

    override fun showEmptyState(message: String, retry: Boolean, iconRes: Int) {
        pageLoadingView.visibility = GONE
        noNetWorkView.visibility = GONE
        stateLayout.visibility = VISIBLE
        stateIv.setImageResource(iconRes)
        stateTv.text = message
        stateRetryTv.visibility = if (retry) VISIBLE else GONE
        // Tells the host that the page showed a state view rather than a chat.
        pageLoadShowListener?.onPageLoadShow(true, false)
    }

    /**
     * The message is not shown; the no-network view appears whatever the text.
     */
    override fun showErrorTip(message: String?) {
        pageLoadingView.visibility = GONE
        stateLayout.visibility = GONE
        noNetWorkView.visibility = VISIBLE
        pageLoadShowListener?.onPageLoadShow(true, false)
    }

    override fun onModeChanged(immerse: Boolean) {
        val mode = if (immerse) ChatMode.TYPE_IMMERSE else ChatMode.TYPE_TALK
        // Unlike setChatModel, this does not pass the mode to the presenter. It only updates the
        // adapter and the switch view.
        adapterParam.modes[0] = mode
        chatAdapter.setChatModelType(mode)
        chatModelChangeView?.updateMode(mode)
    }

    // ---- Internals ----

    /**
     * True when both lists hold the same rows, the row at except aside.
     */
    private fun sameRows(old: List<BaseChatItemModel>, now: List<BaseChatItemModel>, except: Int = -1): Boolean {
        // Rows are compared by identity (===), so a row replaced by an equal but new object counts
        // as changed. Lists of different sizes never match.
        return old.size == now.size && old.indices.all { it == except || old[it] === now[it] }
    }

    /**
     * Copies the presenter's visible rows into the adapter's list.
     */
    private fun syncList() {
        // Before the first appendChatItems there is no presenter list, and chatList is left
        // untouched.
        val list = presenterList ?: return
        chatList.clear()
        for (item in list) {
            if (item != null) {
                chatList.add(item)
            }
        }
    }

    /**
     * Shows the script's story, chapter colours and pass state on the page and its input bar.
     */
    private fun applyScript(model: ScriptInitModel?) {
        if (model == null) {
            return
        }
        // publishMode 1 marks the script as private on the capsule.
        infoCapsuleView.privateModel = model.publishMode == 1
        infoCapsuleView.setData(model)
        val chapter = model.chapter
        if (chapter != null) {
            // Both gradient colours must be present; with only one, the adapter keeps its current
            // gradient.
            if (!TextUtils.isEmpty(chapter.bgColorAz) && !TextUtils.isEmpty(chapter.bgColor)) {
                chatAdapter.setGradientColors(chapter.bgColorAz!!, chapter.bgColor!!)
            }
            if (!TextUtils.isEmpty(chapter.bgImg)) {
                bgView.setBgImage(chapter.bgImg)
            }
        }
        val id = agentId
        if (id != null) {
            homeBottomView?.setScriptData(id, model)
        }
        // Pass mode is pushed even without an id, so a bar bound to this page always matches the
        // presenter's pass state.
        homeBottomView?.setPassMode(scriptPresenter.isScriptPassed())
        // Hosts get an empty name when the script has no story name.
        fetchStoryNameCallback?.invoke(model.story?.name ?: "")
    }

    /**
     * The rows of the list ask the page through here.
     */
    private inner class ChatCallbackImpl : ChatCallback {
        override fun onUnhandledClick() {
            // A tap that no row handled closes the keyboard, as a tap on the empty list does.
            collapsePanel(true, false)
        }

        override fun onAnimChange() {
            scrollToBottom()
        }

        override fun traceMap(): HashMap<String, Any?>? {
            return traceMapOf()
        }

        override fun onOptionsClick() {
            // Options on a row open the same share panel as the pass overlay, with the same "2"
            // source.
            infoCapsuleView.showSharePanel("2")
        }

        override fun isPreview(): Boolean {
            return scriptPresenter.previewMode
        }

        override fun checkIsNewOtherText(item: BaseChatItemModel?): Boolean {
            return scriptPresenter.isLastOwnReply(item)
        }

        override fun isLastMsg(item: BaseChatItemModel?): Boolean {
            return scriptPresenter.isFollowedBySuggest(item)
        }

        /**
         * A message can be restarted from when it has an id and the page is not a preview.
         */
        override fun onHuiSu(item: BaseChatItemModel?, onlyCheck: Boolean): Boolean {
            val msgId = item?.msgId
            // Rows without an id, and any row on a preview page, answer false whether or not
            // onlyCheck is set.
            if (TextUtils.isEmpty(msgId) || scriptPresenter.previewMode) {
                return false
            }
            if (!onlyCheck) {
                // The text is resent only when the row is the user's own; other rows restart with
                // no text.
                restartFrom(msgId, (item as? SelfTextModel)?.text)
            }
            return true
        }

        /**
         * Opens the rewrite screen; a rewritten text replaces the message.
         */
        override fun onRewrite(item: OtherTextModel) {
            val model = scriptPresenter.scriptModel ?: return
            val request = RouteRequest("script")
            request.setPage("rewrite")
            request.addParams("content", item.value)
            request.addParams("msgId", item.msgId)
            request.addParams("threadId", model.threadId)
            request.addParams("roleId", item.roleInfo?.roleId?.toString())
            request.addParams("chapterId", model.chatExt?.chapterId)
            request.addParams("agentId", agentId)
            // The trace map travels with the request, so the rewrite screen reports with this
            // page's fields.
            request.addParams("traceMap", TraceParams(traceMapOf()))
            ActivityLauncher.startForResult(context, request) { resultCode: Int, data: Intent? ->
                val text = data?.getStringExtra("etContent")
                // Only result code 1 with a non-empty text changes the message; cancelling or an
                // empty result leaves it as it was.
                if (resultCode == 1 && !TextUtils.isEmpty(text)) {
                    // The row is changed in place, and refreshList redraws it from the presenter's
                    // list, which holds the same object.
                    item.value = text
                    refreshList()
                }
            }
        }

        override fun getStoryVersion(): String? {
            return scriptPresenter.scriptModel?.story?.version
        }

        override fun onHeaderReset() {
            scriptPresenter.removeEmptyHeader()
        }

        override fun onFastClick(item: OtherBaseModel) {
            scriptPresenter.resumeTalk(true)
        }

        override fun onRetryClick(item: OtherBaseModel) {
            scriptPresenter.resendLast(item)
        }

        override fun onReplaySuggestClick(item: BaseChatItemModel) {
            // The suggestion button toggles: it asks for suggestions for this message when they
            // are offered, and folds them away otherwise.
            if (item.showReplaySuggest) {
                scriptPresenter.requestSuggestions(true, item.msgId)
            } else {
                scriptPresenter.hideSuggestion(keyboardShown)
            }
        }

        override fun onSuggestionClick(text: String) {
            // Empty suggestion texts are ignored.
            if (!TextUtils.isEmpty(text)) {
                scriptPresenter.sendSuggestion(text)
            }
        }

        override fun onSuggestionRetry() {
            scriptPresenter.requestSuggestions(true)
        }
    }

    /**
     * The pass overlay: again restarts the script, next goes on (the host decides how).
     */
    private inner class PassActionListener : PassView.PassViewActionListener {
        override fun onPassAgain() {
            // "0" restarts the script from its beginning, as in restartFrom. The host is told
            // after the restart has started.
            restartFrom("0", null)
            passViewActionListener?.onPassAgain()
        }

        override fun onPassNext() {
            val listener = passViewActionListener
            // A host listener takes over the move; only without one does the page turn the pager
            // itself.
            if (listener != null) {
                listener.onPassNext()
            } else {
                notifyTurnNext(1, true)
            }
        }

        override fun onClose() {
            passViewActionListener?.onClose()
        }
    }

    companion object {
        /**
         * The wait in milliseconds after a touch before automatic speech may start, used by
         * resetAutoSpeak.
         */
        private const val AUTO_SPEAK_DELAY = 3000L
    }
}
