/*
 * Runs a chat screen for a scripted story. A two-step loader fetches the script and then its
 * history, and the class turns that history and streamed server replies into chat item models that
 * appear on the view at a set pace. Every new item goes through addChatItem, which either renders
 * it at once through handleQueuedItem or parks it in pendingItems. The main-thread handler then
 * releases parked items one at a time, after each item's parentInterval and, where enabled, after
 * speech playback ends. chatItems holds the whole conversation, and refreshList derives
 * visibleItems from it for the current ChatMode and tells the view which range changed. Sending,
 * continuing and suggestion requests share cursor state that resetChatCursor clears, and they need
 * scriptModel, which the init step of openScript assigns.
 */
package com.baidu.newbridge

import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import com.baidu.newbridge.activity.BaseFragActivity
import com.baidu.newbridge.application.NewBridgeApplication
import com.baidu.newbridge.db.greendao.AgentSaveModelDao
import com.baidu.newbridge.modules.main.main.event.RefreshHistoryEvent
import com.baidu.newbridge.modules.main.main.home.enums.ContentType
import com.baidu.newbridge.modules.main.main.home.enums.EventType
import com.baidu.newbridge.modules.main.main.home.model.chat.AgentSaveModel
import com.baidu.newbridge.modules.main.main.home.model.chat.BaseChatItemModel
import com.baidu.newbridge.modules.main.main.home.model.chat.ChatPreViewModel
import com.baidu.newbridge.modules.main.main.home.model.chat.HeaderModel
import com.baidu.newbridge.modules.main.main.home.model.chat.HintChapterFinishModel
import com.baidu.newbridge.modules.main.main.home.model.chat.HintChapterModel
import com.baidu.newbridge.modules.main.main.home.model.chat.HintNarrationModel
import com.baidu.newbridge.modules.main.main.home.model.chat.HintPassModel
import com.baidu.newbridge.modules.main.main.home.model.chat.HintSuggestionModel
import com.baidu.newbridge.modules.main.main.home.model.chat.OtherBaseModel
import com.baidu.newbridge.modules.main.main.home.model.chat.OtherTextModel
import com.baidu.newbridge.modules.main.main.home.model.chat.SelfBaseModel
import com.baidu.newbridge.modules.main.main.home.model.chat.SelfTextModel
import com.baidu.newbridge.modules.main.main.home.model.history.ChatHistoryModel
import com.baidu.newbridge.modules.main.main.home.model.init.InitChatItemModel
import com.baidu.newbridge.modules.main.main.home.model.init.ScriptInitModel
import com.baidu.newbridge.modules.main.main.home.model.init.ScriptProgressModel
import com.baidu.newbridge.modules.main.main.home.model.init.SuggestionModel
import com.baidu.newbridge.modules.main.main.home.model.msg.MsgModel
import com.baidu.newbridge.modules.main.main.home.model.msg.MsgResultContentItem
import com.baidu.newbridge.modules.main.main.home.model.msg.MsgResultModel
import com.baidu.newbridge.modules.main.main.home.model.msg.MsgToastModel
import com.baidu.newbridge.modules.main.main.home.model.msg.RoleInfo
import com.baidu.newbridge.modules.main.main.home.model.msg.RoleInfoModel
import com.baidu.newbridge.modules.script.backtrace.activity.BackTraceActivity
import com.baidu.offline.utils.ListUtils
import com.baidu.yuexia.R
import com.google.gson.reflect.TypeToken

/** 章节聊天分页加载状态机与消息流转。 */
class ScriptChatPresenter(iScriptView: ChatView) {
    /**
     * Step name of the current streamed run, mapped through RunType.getDataType. showRetryOrError
     * reads it to decide whether a failure belongs to the suggestion placeholder or to the chat
     * reply.
     */
    private var runType: RunType? = null
    /**
     * Role attached to incoming replies. It is updated from history, from ROLE run results and
     * from the newest item with a role. When its roleId is 0, handleAgentMessage renders text
     * replies as HintNarrationModel instead of a role bubble.
     */
    private var currentRole: RoleInfo? = null
    /**
     * Placeholder created when a SUGGESTION run starts. handleSuggestionResult fills this object
     * instead of adding a second suggestion item. resetChatCursor nulls it, so each send or
     * continue gets a new placeholder.
     */
    private var suggestionHint: HintSuggestionModel? = null
    /**
     * Suggestion held off the list while the keyboard is up or after hideSuggestion removed it.
     * showPendingSuggestion or restoreSuggestion adds it back at the tail.
     */
    private var pendingSuggestion: HintSuggestionModel? = null
    /**
     * Suggestion item that the current requestSuggestions call is filling. showSuggestionLoading
     * finishes it and then clears this field.
     */
    private var replaySuggestion: HintSuggestionModel? = null
    /**
     * Loading bubble standing in for the next reply. handleAgentMessage replaces it with the
     * reply, showRetryOrError turns it into an error bubble, and chapter or progress transitions
     * remove it.
     */
    private var streamingText: OtherTextModel? = null
    private var pendingSelfText: SelfTextModel? = null
    /**
     * History paging cursor passed to loadHistory. resetState seeds it from pendingMessageId when
     * resend text exists, and loadHistoryWith moves it to the oldest message id of each page it
     * receives.
     */
    private var resumeMessageId: String? = null
    /**
     * Mirrors the keyboard state given to onKeyboardShown. While true, handleQueuedItem stashes
     * incoming suggestions in pendingSuggestion instead of listing them.
     */
    private var keyboardShown = false
    private var pendingMessageId: String? = null
    private var pendingText: String? = null
    private var agentId: String? = null
    private var fromSource: String? = null
    private var statusCode: String? = null
    /**
     * Copied from the init model. When it is 1, a progress result other than "pass" calls
     * checkLoadMore, the same as when statusCode is "1".
     */
    private var closeSuggestion = 0
    /**
     * Stops requestSuggestions from starting overlapping requests. The server callbacks,
     * resetChatCursor and resetState clear it. The local-cache path leaves it set until one of
     * those runs.
     */
    private var suggestionRequested = false
    var scriptModel: ScriptInitModel? = null
    private var sendRequest: RequestHandle? = null
    private var initRequest: RequestHandle? = null
    private var historyRequest: RequestHandle? = null
    private var suggestionRequest: RequestHandle? = null
    /**
     * True once no older history remains. setHeaderStatus derives it from status == 1, and
     * loadMoreHistory then only refreshes the header instead of fetching.
     */
    var historyLoaded = false
        private set
    private var historyLoading = false
    /**
     * Set while a chapter-finish item waits for its delayed syncRunnable. hasPendingRender counts
     * it as busy, so the queue does not advance until finishChapterItem clears it.
     */
    private var chapterPending = false
    /**
     * Set by the syncRunnable of a loading bubble that startLoadingBubble(true) created. Once
     * true, the immersive branch of refreshList stops widening the window past the newest items.
     */
    private var animationReady = false
    var previewMode = false
    var publishPending = false
        private set
    private var pendingRequest: OnTextPrintListener? = null
    /**
     * Time of the last refreshList or notifyEdgeItem. checkNeedMore and retryAfterError measure
     * from it to keep at least typingDelay or 500 ms between visible updates.
     */
    private var lastUpdateTime = 0L
    var chatInitialized = false
        private set
    private var hasLoadingItem = false
    var inputLocked = false
    var retryVisible = false
    /**
     * Set when init-time history is replayed item by item through pendingItems. While it is true
     * and nothing has been sent, refreshList shows every item, and onPageSelected starts draining
     * the queue.
     */
    var hasServerHistory = false
        private set
    /**
     * Set by finishChapterItem. The immersive branch of refreshList then walks back and shows
     * every item up to the newest HintChapterModel. switchChatMode and resetChatCursor clear it.
     */
    private var chapterSwitching = false
    private var chapterPendingShow = false
    /**
     * Set by sendText and continueStory, and cleared by finishIfEmpty once the queue is empty.
     * Combined with hasServerHistory, it chooses between the full list and the immersive window.
     */
    var userSent = false
        private set
    /**
     * When set, refreshList and the callbacks that run after an item plays call checkLoadMore,
     * which re-enables input once pendingItems is empty.
     */
    private var needsLoadMore = false
    /**
     * Size that checkRisk trims chatItems back to when a round is rejected. resetChatCursor
     * chooses it.
     */
    private var anchorIndex = 0
    /**
     * Last message id passed to view.showTitle, so the same id is not shown twice.
     */
    private var lastMsgId: String? = null
    private var msgRequest: RequestHandle? = null
    var isContinuing = false
        private set

    private val view: ChatView = iScriptView
    private val typingDelay = 300L
    /**
     * Full ordered conversation, including headers, hints, suggestions and loading or error
     * bubbles. Removals compare by identity through removeFromList or by index.
     */
    val chatItems = ArrayList<BaseChatItemModel>()
    /**
     * Subset of chatItems handed to the view. refreshList rebuilds it on every call, and its size
     * before and after the rebuild gives the range to notify.
     */
    private val visibleItems = ArrayList<BaseChatItemModel>()
    private var repository = ChatRepository(iScriptView.viewContext)
    /**
     * Items waiting to be shown. The handler removes them from the front, so insertion order is
     * display order.
     */
    private val pendingItems: MutableList<BaseChatItemModel> = ArrayList()
    var chatMode = ChatMode.TYPE_IMMERSE
    /**
     * Counts handled items in the current round: -1 until a send or continue, then 0 after a new
     * message or 1 after a resend, plus one per item that handleQueuedItem handles. For example, a
     * fresh send starts at 0, the user bubble makes it 1 and the loading bubble makes it 2. At 2,
     * handleAgentMessage shows the title.
     */
    private var chatState = -1
    /**
     * Send type of the latest message ("input" or "recommend"). It is passed to view.showTitle
     * together with the reply's user message id.
     */
    private var inputType = "input"
    /**
     * Main-thread handler whose what=0 messages release the next queued item. Several places also
     * call handleMessage directly with a fresh Message to run the same check synchronously.
     */
    private var handler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            // A queued suggestion is released at once. Any other item waits until pendingRequest
            // is null and speech has stopped. If the check fails, the item stays queued for the
            // next message or direct call.
            if (!ListUtils.isEmpty(pendingItems) &&
                    (pendingItems[0] is HintSuggestionModel ||
                            (pendingRequest == null &&
                                    !SpeechManager.getInstance().isSpeaking()))) {
                val model = pendingItems.removeAt(0)
                // Set when more non-suggestion items are still queued behind this one.
                // handleQueuedItem clears the flag on older list items, so only the newest item
                // carries it.
                if (!ListUtils.isEmpty(pendingItems) &&
                        pendingItems[0] !is HintSuggestionModel) {
                    model.fastClickFlag = true
                }
                handleQueuedItem(model)
            }
        }
    }

    /**
     * Kept as a field so that resetState can remove the delayed start posted by continueStory.
     */
    private val continueStart = Runnable { requestContinue() }

    /**
     * First loader step. It fetches the script init model with pendingMessageId and previewMode,
     * and finishes with the model so the next step can test it in shouldLoad. A null body fails
     * with a message, and other failures pass the numeric error on to the listener in openScript.
     */
    private fun createInitCallback(): InitCallback {
        return object : InitCallback() {
            override fun execute(data: Any?) {
                initRequest = repository.loadScriptInit(
                    pendingMessageId,
                    previewMode,
                    object : ResponseCallback<ScriptInitModel>() {
                        override fun onSuccess(model: ScriptInitModel?) {
                            if (model == null) {
                                fail("服务异常")
                            } else {
                                scriptModel = model
                                // Records the view's current page index on the fresh model before
                                // the next step runs.
                                scriptModel?.setcIndex(view.curIndex)
                                finishWith(scriptModel)
                            }
                        }

                        override fun onFail(errorNo: Int, errorMsg: String?) {
                            fail(errorNo)
                        }
                    }
                )
            }
        }
    }

    /**
     * Gap before the next queued item. In immersive mode with a loaded script it is the script's
     * roleInterval when positive, otherwise 5000 ms. Every other case gives 2000 ms. For example,
     * roleInterval 3000 gives 3000, and roleInterval 0 gives 5000.
     */
    private fun roleDelay(): Int {
        if (chatMode == ChatMode.TYPE_IMMERSE) {
            val model = scriptModel
            if (model != null) {
                if (model.roleInterval > 0) {
                    return model.roleInterval
                }
                return 5000
            }
        }
        return 2000
    }

    /**
     * Returns null instead of throwing for an out-of-range position. removeTransient and the
     * suggestion cleanup rely on this while they shrink the list.
     */
    private fun itemAt(position: Int): BaseChatItemModel? {
        if (position < chatItems.size && position >= 0) {
            return chatItems[position]
        }
        return null
    }

    private fun reloadChat() {
        beginLoading(true)
    }

    // 把历史消息拆成待渲染项
    private fun applyHistory(model: ScriptInitModel, historyList: List<ChatHistoryModel>?) {
        // An empty history list means the history step was skipped or returned nothing, so paging
        // is marked finished and init-time history is the only source.
        if (ListUtils.isEmpty(historyList)) {
            historyLoaded = true
            if (ListUtils.isEmpty(model.history)) {
                showStatus(true, null)
                return
            }
            hasServerHistory = true
            for (historyModel in model.history) {
                val roleInfo = historyModel.roleInfo
                currentRole = roleInfo
                if (roleInfo != null) {
                    val roleId = roleInfo.roleId
                    // A null roleId counts as a real role. Only roleId 0 is skipped here, matching
                    // the narrator handling in handleAgentMessage.
                    if (roleId == null || roleId != 0) {
                        showRole(currentRole)
                    }
                }
                val type = historyModel.type
                // User entries are restored only when their first content part is text. Other user
                // content types are dropped.
                if (type == ChatItemType.USER.type) {
                    if (!ListUtils.isEmpty(historyModel.content)
                        && StringUtils.equals(ContentType.TEXT.type, historyModel.content[0].type)
                    ) {
                        historyModel.content[0].data.msgId = historyModel.messageId
                        addPending(SelfTextModel(historyModel.content[0].text.value))
                    }
                } else if (type == ChatItemType.ROLE.type) {
                    if (!ListUtils.isEmpty(historyModel.content)) {
                        historyModel.content[0].data.msgId = historyModel.messageId
                        historyModel.content[0].data.roleInfo = currentRole
                        addPending(historyModel.content[0].data)
                    }
                } else if (type == ChatItemType.PROLOGUE.type) {
                    if (!ListUtils.isEmpty(historyModel.content)) {
                        historyModel.content[0].data.msgId = historyModel.messageId
                        historyModel.content[0].data.roleInfo = currentRole
                        // A prologue with a non-zero or null role is restored as a role message.
                        // Otherwise its text, if any, becomes a narration line, and a prologue
                        // with neither is dropped.
                        var restored = false
                        val historyRole = historyModel.roleInfo
                        if (historyRole != null) {
                            val roleId = historyRole.roleId
                            if (roleId == null || roleId != 0) {
                                addPending(historyModel.content[0].data)
                                restored = true
                            }
                        }
                        if (!restored) {
                            val narration = HintNarrationModel()
                            if (historyModel.content[0].text != null
                                && !TextUtils.isEmpty(historyModel.content[0].text.value)
                            ) {
                                narration.text = historyModel.content[0].text.value
                                addPending(narration)
                            }
                        }
                    }
                } else if (type == ChatItemType.NARRATION.type && !ListUtils.isEmpty(historyModel.content)) {
                    val narration = HintNarrationModel()
                    historyModel.content[0].data.msgId = historyModel.messageId
                    if (historyModel.content[0].text != null
                        && !TextUtils.isEmpty(historyModel.content[0].text.value)
                    ) {
                        narration.text = historyModel.content[0].text.value
                        addPending(narration)
                    }
                }
            }
            // On a resume, the status is decided 400 ms later. Without resend text, input is
            // enabled and the resume state is cleared. With resend text, input stays disabled.
            if (!TextUtils.isEmpty(pendingMessageId)) {
                Handler(Looper.getMainLooper()).postDelayed({
                    if (TextUtils.isEmpty(pendingText)) {
                        showStatus(true, null)
                        clearPendingResume()
                    } else {
                        showStatus(false, null)
                    }
                }, 400L)
            } else {
                showStatus(false, null)
            }
        } else {
            // When the view reports more chat, the newest speakable item of the last page is
            // played before the pages are added.
            if (view.hasMoreChat()) {
                playLastHistoryItem(historyList)
            }
            hasServerHistory = false
            if (historyList != null) {
                for (historyModel in historyList) {
                    if (!ListUtils.isEmpty(historyModel.chatModelList)) {
                        // Paged items are appended without addPending, so they appear immediately
                        // and keep the intervals they already carry.
                        chatItems.addAll(historyModel.chatModelList!!)
                    }
                }
            }
            if (!ListUtils.isEmpty(chatItems)) { // 用最后一个角色刷新头像
                // Scans from the newest item and stops at the first role-bearing item whose roleId
                // is not 0, so the avatar shows the latest real speaker.
                for (item in chatItems.reversed()) {
                    if (item is OtherBaseModel && item.roleInfo != null) {
                        val roleId = item.roleInfo!!.roleId
                        if (roleId == null || roleId != 0) {
                            currentRole = item.roleInfo
                            showRole(item.roleInfo)
                            break
                        }
                    }
                }
            }
            // A pending resume wins. Otherwise, if the conversation ends with the user's own
            // message, that text is sent again as a resend. In every other case input is enabled.
            if (!TextUtils.isEmpty(pendingMessageId)) {
                Handler(Looper.getMainLooper()).postDelayed({
                    resumePendingMessage()
                }, 400L)
            } else if (!ListUtils.isEmpty(chatItems)
                && chatItems.lastOrNull() is SelfBaseModel
            ) {
                handler.post {
                    resendLast(null, true)
                }
            } else {
                showStatus(true, null)
            }
        }
    }

    /**
     * Resends pendingText with the rebuild flag and the original message id set on chatExt. With
     * no text, it just enables input and clears the resume fields.
     */
    private fun resumePendingMessage() {
        if (TextUtils.isEmpty(pendingText)) {
            showStatus(true, null)
            clearPendingResume()
        } else {
            val model = scriptModel
            if (model != null && model.chatExt != null) {
                model.chatExt.setRebuild(true)
                model.chatExt.setMessageId(pendingMessageId)
            }
            sendText(pendingText!!, false, true)
        }
    }

    /**
     * Marks that the queue draining should end in checkLoadMore, clears resume data and, if
     * nothing is queued, enables input straight away. forceRefresh is only passed through to
     * finishIfEmpty, which does not read it.
     */
    private fun beginLoading(forceRefresh: Boolean) {
        needsLoadMore = true
        clearPendingResume()
        finishIfEmpty(forceRefresh)
    }

    /**
     * Returns the presenter to a pre-open state: flags off, chatState -1, lists and the queue
     * emptied, pending handler work dropped and every request handle cancelled and nulled. Only
     * resumeMessageId is carried over, and only when a resend text is waiting.
     */
    private fun resetState() {
        chapterPendingShow = false
        hasLoadingItem = false
        userSent = false
        chapterPending = false
        historyLoaded = false
        historyLoading = false
        chapterSwitching = false
        hasServerHistory = false
        needsLoadMore = false
        suggestionRequested = false
        animationReady = false
        chatState = -1
        closeSuggestion = 0
        chatItems.clear()
        pendingRequest = null
        pendingItems.clear()
        handler.removeMessages(0)
        chatInitialized = false
        inputLocked = false
        retryVisible = false
        historyRequest?.cancel()
        historyRequest = null
        initRequest?.cancel()
        initRequest = null
        sendRequest?.cancel()
        sendRequest = null
        suggestionRequest?.cancel()
        suggestionRequest = null
        handler.removeCallbacks(continueStart)
        cancelContinue()
        msgRequest = null
        isContinuing = false
        // The history cursor starts at the message being resumed, so paging begins from it instead
        // of from the latest message.
        if (!TextUtils.isEmpty(pendingText)) {
            resumeMessageId = pendingMessageId
        } else {
            resumeMessageId = null
        }
    }

    // 清空会话游标并选择起始位置
    private fun resetChatCursor(endChat: Boolean, keepStatus: Boolean = true) {
        // Starts a new round. A resend sets chatState to 1 and the anchor to the last index, so a
        // risk rollback also drops the tail item. A new message sets chatState to 0 and the anchor
        // to the current size, and drops streamingText. For example, with 5 items a resend anchors
        // at 4 and a new send at 5.
        if (endChat) {
            chatState = 1
            anchorIndex = chatItems.size - 1
        } else {
            chatState = 0
            anchorIndex = chatItems.size
            streamingText = null
        }
        suggestionRequested = false
        chapterPending = false
        hasLoadingItem = false
        pendingItems.clear()
        needsLoadMore = false
        chapterSwitching = false
        runType = null
        currentRole = null
        pendingSuggestion = null
        suggestionHint = null
        replaySuggestion = null
        pendingRequest = null
        animationReady = false
        suggestionRequest?.cancel()
        suggestionRequest = null
        // When keepStatus is true, the newest role or narration item loses its replay-suggest icon
        // and only that row is refreshed. The scan stops at the first match.
        if (keepStatus) {
            for (item in chatItems.reversed()) {
                if (item is OtherBaseModel) {
                    item.showReplaySuggestIcon = false
                    refreshList(-1, true)
                    return
                } else if (item is HintNarrationModel) {
                    item.showReplaySuggestIcon = false
                    refreshList(-1, true)
                    return
                }
            }
        }
    }

    /**
     * Reads the role from the first step's JSON and keeps the previous currentRole when parsing
     * fails or the role is missing.
     */
    private fun handleRoleRunResult(msgResult: MsgResultModel) {
        if (msgResult.runDetail != null && !ListUtils.isEmpty(msgResult.runDetail.steps)) {
            val roleModel = JsonConverter.fromJson(
                msgResult.runDetail.steps[0].content,
                RoleInfoModel::class.java
            ) ?: return
            if (roleModel.roleInfo != null) {
                currentRole = roleModel.roleInfo
            }
        }
    }

    // 本地持久化推荐语
    private fun saveSuggestion(suggestionModel: SuggestionModel) {
        // The cache key's message id is the newest role or narration item, so requestSuggestions
        // can reuse the stored suggestions only while that item is still the newest.
        var messageId: String? = null
        for (item in chatItems.reversed()) {
            if (item is OtherBaseModel || item is HintNarrationModel) {
                messageId = item.msgId
                break
            }
        }
        // One AgentSaveModel row per agentId: it is updated when it exists and inserted otherwise.
        // If the application is not NewBridgeApplication, every step is skipped.
        val app = view.viewContext.applicationContext as? NewBridgeApplication
        val agent: AgentSaveModel? = app?.daoSession
            ?.agentSaveModelDao
            ?.queryBuilder()
            ?.where(AgentSaveModelDao.Properties.AgentId.eq(agentId))
            ?.unique()
        if (agent != null) {
            agent.messageId = messageId
            agent.content = JsonConverter.toJson(suggestionModel)
            app?.daoSession?.agentSaveModelDao?.update(agent)
        } else {
            val newAgent = AgentSaveModel()
            newAgent.agentId = agentId
            newAgent.messageId = messageId
            newAgent.content = JsonConverter.toJson(suggestionModel)
            app?.daoSession?.agentSaveModelDao?.insertOrReplace(newAgent)
        }
    }

    private fun hasPendingRender(): Boolean {
        // The queue counts as busy while a release message is scheduled, a chapter transition is
        // waiting or pendingRequest is set. Callers only release the next item when this is false.
        return handler.hasMessages(0) || chapterPending || pendingRequest != null
    }

    // 区分普通聊天与占位项
    private fun isNormalItem(item: BaseChatItemModel?): Boolean {
        if (item == null) {
            return false
        }
        // Role items count only when they are neither loading nor errored. User items and
        // suggestions never count. Every other type, such as narration, headers and hints, counts.
        return if (item is OtherBaseModel) {
            !item.isLoading && !item.isError
        } else item !is SelfBaseModel && item !is HintSuggestionModel
    }

    /**
     * Runs after ActionChecker. A failed check does nothing. A passed check removes a trailing
     * suggestion with a cursor reset that skips icon updates, then sends the text as "recommend"
     * after 300 ms.
     */
    private fun onRecommendChecked(text: String, passed: Boolean) {
        if (!passed) {
            return
        }
        // resetChatCursor runs before the removal, so the anchor index still counts the suggestion
        // that is about to go.
        if (chatItems.lastOrNull() is HintSuggestionModel) {
            resetChatCursor(false, false)
            chatItems.removeAt(chatItems.size - 1)
            markStep(15)
            refreshList(-1, false, true, true)
        }
        Handler(Looper.getMainLooper()).postDelayed({
            sendText(text, false, false, "recommend")
        }, 300L)
    }

    /**
     * Turning the status on also schedules the replay-suggest icon on the newest role or narration
     * item.
     */
    private fun showStatus(enabled: Boolean, hint: String?) {
        view.showStatus(enabled, hint)
        if (enabled) {
            scheduleReplaySuggest()
        }
    }

    private fun appendChatItemsInternal(
        model: ScriptInitModel,
        history: List<ChatHistoryModel>?,
        isInit: Boolean,
    ) {
        // Rebuilds chatItems from scratch. visibleItems is cleared only when this is not a forced
        // refresh, so a refresh first hands the view the previous visible list.
        chatInitialized = true
        chatItems.clear()
        if (!isInit) {
            visibleItems.clear()
        }
        // publishMode 1 outside preview clears the view and sets publishPending.
        if (model.publishMode == 1 && !previewMode) {
            publishPending = true
            view.clearChat()
        }
        pendingItems.clear()
        closeSuggestion = model.closeSuggestion
        if (previewMode && chatMode != ChatMode.TYPE_BACK) {
            chatItems.add(ChatPreViewModel())
        }
        // The story header and chapter are inserted only for a fresh start, because a history load
        // adds the story through prependStoryHistory instead.
        if (model.story != null && !canLoadHistory(model)
            && chatMode != ChatMode.TYPE_BACK
        ) { // 非历史启动时插入故事头部
            chatItems.add(model.story)
            markStep(7)
        }
        if (model.chapter != null && !canLoadHistory(model)
            && chatMode != ChatMode.TYPE_BACK
        ) {
            // The chapter item is added only when the story's _type is 1.
            val storyType = model.story?._type
            if (storyType != null && storyType == 1) {
                chatItems.add(model.chapter)
                markStep(8)
            }
        }
        // History is applied after the header items, so the story and chapter stay at the top of
        // chatItems.
        applyHistory(model, history)
        view.appendChatItems(visibleItems, ChatMode.TYPE_TALK, isInit)
        // A finished script also gets a pass hint at the tail and a re-initialised script header
        // on the view.
        if (model.progress != null && StringUtils
                .equals(model.progress.result, "pass")
        ) { // 剧本已通关时输出通关提示
            val passModel = HintPassModel()
            passModel.rankNum = model.progress.toast
            passModel.desc = "全部章节"
            passModel.title = model.story.name
            chatItems.add(passModel)
            markStep(9)
            view.initScript(model, chatMode, true)
        }
        // isInit goes in as playingRole, so a forced refresh in talk mode can notify only removed
        // rows when the new list is a shorter prefix of the old one.
        refreshList(-1, false, false, false, isInit)
        view.restoreScript(model, false)
    }

    private fun addPending(item: BaseChatItemModel) {
        item.showAnim = true
        // Replayed history items get a 500 ms gap when they carry none, so the queue does not
        // release them all at once. Suggestions keep 0.
        if (item !is HintSuggestionModel && item.parentInterval == 0) {
            item.parentInterval = 500
        }
        pendingItems.add(item)
    }

    // 插入故事头到历史列表前
    private fun prependStoryHistory(
        history: MutableList<ChatHistoryModel>?,
        isAppend: Boolean = true
    ): MutableList<ChatHistoryModel> {
        // Adds a first page holding the story item when one exists and the mode is not TYPE_BACK,
        // then marks paging finished without notifying the view.
        var history = history
        if (history == null) {
            history = ArrayList()
        }
        val header = ChatHistoryModel()
        if (header.chatModelList == null) {
            header.chatModelList = ArrayList()
        }
        val model = scriptModel
        if (model?.story != null && chatMode != ChatMode.TYPE_BACK) {
            header.chatModelList!!.add(scriptModel!!.story!!)
        }
        if (!ListUtils.isEmpty(header.chatModelList)) {
            history.add(0, header)
        }
        // Called on every path through this method, so reaching the oldest page always sets
        // historyLoaded to true.
        setHeaderStatus(1, false)
        return history
    }

    // 空实现的步骤标记
    private fun markStep(step: Int?) {}

    private fun handleAgentMessage(
        msgResult: MsgResultModel,
        msg: MsgModel,
        sendModel: BaseChatItemModel?
    ) {
        // Only the first content component is read. checkRisk may roll the round back and stop the
        // handling.
        val content = msgResult.content.components[0]
        if (!checkRisk(content, msgResult)) {
            return
        }
        val initChatItemModelList: List<InitChatItemModel>? = JsonConverter.fromJsonType(
            content.data,
            object : TypeToken<List<InitChatItemModel>>() {}.type
        )
        if (initChatItemModelList == null) {
            return
        }
        if (ListUtils.isEmpty(initChatItemModelList)) {
            return
        }
        // Only the first parsed entry is used. Its interval, type and the message id are copied
        // onto the item before it is shown.
        val nextId = initChatItemModelList[0].nextRoleId
        val item = initChatItemModelList[0].data
        item.parentInterval = initChatItemModelList[0].interval
        item.type = initChatItemModelList[0].type
        item.msgId = msg.messageId
        val streaming = streamingText
        // If the loading bubble is still listed, the reply takes its place directly instead of
        // going through the queue. Otherwise the bubble, listed or queued, is removed and the
        // reply goes through addChatItem.
        if (streaming != null && chatItems.contains(streaming)) {
            removeItem(streamingText, 3)
            val role = currentRole
            val shown: BaseChatItemModel
            if (role != null && role.roleId != null
                && role.roleId == 0 && item is OtherTextModel
            ) { // 旁白角色的文本改为旁白展示
                val narration = HintNarrationModel()
                narration.text = item.value
                narration.fastClickFlag = nextId != 0
                addChatItem(narration, currentRole)
                shown = narration
            } else {
                item.fastClickFlag = nextId != 0
                item.roleInfo = currentRole
                chatItems.add(item)
                markStep(6)
                applyPrintTime(item)
                refreshList(-1, true)
                // Because this path skips handleQueuedItem, the release of the next queued item is
                // scheduled here after roleDelay.
                handler.sendEmptyMessageDelayed(0, roleDelay().toLong())
                shown = item
            }
            // After the reply has been spoken, or at once when it is not spoken, the next queued
            // item is released if nothing is busy. If the queue has nothing ready and
            // needsLoadMore is set, checkLoadMore runs instead.
            playThenRun(shown) {
                if (!ListUtils.isEmpty(pendingItems) && !hasPendingRender()) {
                    handler.handleMessage(Message.obtain())
                } else if (needsLoadMore) {
                    checkLoadMore()
                }
            }
        } else {
            removeItem(streamingText, 4)
            val role = currentRole
            if (role != null && role.roleId != null
                && role.roleId == 0 && item is OtherTextModel
            ) {
                val narration = HintNarrationModel()
                narration.text = item.value
                narration.fastClickFlag = nextId != 0
                addChatItem(narration, currentRole)
            } else {
                item.fastClickFlag = nextId != 0
                addChatItem(item, currentRole)
            }
        }
        streamingText = null
        animationReady = false
        view.addOtherMessage(item, currentRole)
        // The first entry's userMsgId is stored on the sent user model. The title appears only at
        // chatState 2 and only for an id not shown before.
        val messageId = initChatItemModelList[0].userMsgId.toString()
        if (sendModel != null) {
            sendModel.msgId = messageId
        }
        if (!TextUtils.isEmpty(messageId) && chatState == 2 && !TextUtils.equals(messageId, lastMsgId)) {
            view.showTitle(messageId, inputType)
            lastMsgId = messageId
        }
        // A non-zero nextRoleId means more replies follow, so a queued loading bubble is added,
        // and its syncRunnable sets animationReady when it shows.
        if (initChatItemModelList[0].nextRoleId != 0) {
            startLoadingBubble(true)
        }
    }

    private fun showRetryOrError() {
        // For a failed suggestion run, the placeholder turns into an error state. With no
        // placeholder, a network toast is shown.
        if (runType == RunType.SUGGESTION) {
            val hint = suggestionHint
            if (hint != null) {
                hint.err = true
                hint.loading = false
                if (chatItems.contains(hint)) {
                    notifyEdgeItem()
                }
            } else {
                ToastUtil.show(
                    view.viewContext.getString(R.string.page_data_loader_no_network_msg)
                )
            }
        } else {
            // The target is the newest queued item, or the newest listed item when the queue is
            // empty. With an empty list it returns.
            var pendingItem: BaseChatItemModel = chatItems.lastOrNull() ?: return
            if (!ListUtils.isEmpty(pendingItems)) {
                pendingItem = pendingItems[pendingItems.size - 1]
            }
            // A finished role reply as target means the reply already arrived, so only a toast is
            // shown.
            if (pendingItem !is SelfBaseModel) {
                if (pendingItem is OtherBaseModel && !pendingItem.isLoading) {
                    ToastUtil.show(
                        view.viewContext.getString(R.string.page_data_loader_no_network_msg)
                    )
                    return
                }
            }
            val streaming = streamingText
            // Unless the target is the loading bubble, a new error bubble is added with the latest
            // non-narrator role. If no such role is listed, currentRole is used.
            if (pendingItem !== streaming) {
                var roleInfo = currentRole
                for (item in chatItems.reversed()) {
                    if (item !is OtherBaseModel || item.roleInfo == null) {
                        continue
                    }
                    val roleId = item.roleInfo!!.roleId
                    if (roleId == null || roleId != 0) {
                        roleInfo = item.roleInfo
                        break
                    }
                }
                markStep(18)
                val errorModel = OtherTextModel()
                errorModel.isError = true
                addChatItem(errorModel, roleInfo)
                return
            }
            // Otherwise the loading bubble itself becomes the error bubble, and only the last
            // visible row is refreshed.
            streaming!!.isError = true
            streaming.isLoading = false
            if (chatItems.contains(streaming)) {
                notifyEdgeItem()
            }
        }
    }

    // 生成 loading 占位气泡
    private fun startLoadingBubble(fromQueue: Boolean) {
        // The new bubble becomes streamingText and goes through addChatItem, so it may wait in the
        // queue behind earlier items.
        val bubble = OtherTextModel()
        streamingText = bubble
        bubble.isLoading = true
        bubble.showAnim = true
        if (fromQueue) {
            // Only bubbles created for a follow-up reply set animationReady when shown. This lets
            // refreshList keep the window to the newest items.
            bubble.syncRunnable = Runnable { animationReady = true }
        }
        addChatItem(bubble, null)
    }

    // 按类型分发队列项
    private fun handleQueuedItem(item: BaseChatItemModel) {
        // chatState only advances after a cursor reset has made it non-negative.
        val state = chatState
        if (state >= 0) {
            chatState = state + 1
        }
        if (item is OtherBaseModel) {
            if (item.roleInfo != null) {
                showRole(item.roleInfo)
            }
            applyPrintTime(item)
        }
        // A positive interval schedules the next release. A chapter-finish item instead posts its
        // own syncRunnable after the interval, blocks the queue through chapterPending and clears
        // the runnable so the generic run below skips it.
        if (item.parentInterval > 0) {
            if (item is HintChapterFinishModel && item.syncRunnable != null) {
                val streaming = streamingText
                if (streaming != null) { // 章节结束后移除 loading 并等待同步信号
                    removeItem(streaming, 8)
                    streamingText = null
                }
                chapterPending = true
                handler.postDelayed(item.syncRunnable!!, item.parentInterval.toLong())
                item.syncRunnable = null
            } else {
                handler.sendEmptyMessageDelayed(0, item.parentInterval.toLong())
            }
        }
        // A new suggestion replaces every older suggestion in chatItems, so at most one is listed
        // after this step.
        val isSuggestion = item is HintSuggestionModel
        if (isSuggestion) {
            var index = 0
            while (index < chatItems.size) {
                if (itemAt(index) is HintSuggestionModel) {
                    chatItems.removeAt(index)
                    markStep(24)
                    continue
                }
                index++
            }
        }
        // Only the newest item may keep fastClickFlag.
        for (old in chatItems) {
            old.fastClickFlag = false
        }
        // Runs once, before the item is added: for example the loading-bubble follow-up for a sent
        // message or the next-chapter update.
        if (item.syncRunnable != null) {
            item.syncRunnable!!.run()
            item.syncRunnable = null
        }
        // While the keyboard is up, a suggestion is stashed instead of listed and no refresh
        // happens. playThenRun still runs, so the queue keeps moving.
        if (keyboardShown) { // 键盘弹出时推荐语先暂存
            if (isSuggestion) {
                pendingSuggestion = item as HintSuggestionModel
            } else {
                chatItems.add(item)
                markStep(10)
                refreshList(-1)
            }
        } else {
            chatItems.add(item)
            markStep(11)
            refreshList(-1)
        }
        // The same continuation as handleAgentMessage: release the next item if the queue is free,
        // otherwise check whether loading is finished.
        playThenRun(item) {
            if (!ListUtils.isEmpty(pendingItems) && !hasPendingRender()) {
                handler.handleMessage(Message.obtain())
            } else if (needsLoadMore) {
                checkLoadMore()
            }
        }
    }

    // 将新项目插入列表，忙碌时入队
    private fun addChatItem(
        newItem: BaseChatItemModel,
        role: RoleInfo? = null,
    ) {
        // Nothing is added while chatItems is empty, so this path needs at least one item already
        // listed, such as a header or history entry.
        if (ListUtils.isEmpty(chatItems)) {
            return
        }
        if (newItem is OtherBaseModel && role != null) {
            newItem.roleInfo = role
        }
        // User items always wait typingDelay (300 ms). Other items use their own interval or, at
        // 0, roleDelay. Loading and error role bubbles keep their interval unchanged.
        if (newItem !is HintSuggestionModel) {
            var delay = newItem.parentInterval
            if (newItem is SelfBaseModel) {
                delay = typingDelay.toInt()
            } else if (delay == 0) {
                delay = roleDelay()
            }
            if (newItem is OtherBaseModel) {
                if (!newItem.isError && !newItem.isLoading) {
                    newItem.parentInterval = delay
                }
            } else {
                newItem.parentInterval = delay
            }
        }
        newItem.showAnim = true
        // Renders at once only when nothing is scheduled, no chapter transition waits and no
        // speech is playing. Otherwise the item joins the back of the queue.
        if (!hasPendingRender() && pendingRequest == null
            && !SpeechManager.getInstance().isSpeaking()
        ) {
            handleQueuedItem(newItem)
        } else {
            pendingItems.add(newItem)
        }
    }

    private fun refreshList(
        state: Int = -1,
        isPlaying: Boolean = false,
        forceTail: Boolean = false,
        streaming: Boolean = false,
        playingRole: Boolean = false,
    ) {
        // prevRange and, for playingRole, a copy of the old visible list are kept so that the view
        // can be told only the difference.
        val prevRange = visibleItems.size
        val changedItems = ArrayList<BaseChatItemModel>()
        // Copies the old visible list before it is cleared, for the prefix comparison below.
        if (playingRole) {
            changedItems.addAll(visibleItems)
        }
        visibleItems.clear()
        var diff = true
        val mode = chatMode
        // In modes other than TYPE_TALK and TYPE_BACK, and unless replayed server history is still
        // unanswered, only a window is shown. Otherwise every item is visible.
        if ((!hasServerHistory || userSent) && mode != ChatMode.TYPE_TALK && mode != ChatMode.TYPE_BACK) {
            if (mode == ChatMode.TYPE_IMMERSE) { // 沉浸模式只从末尾取最近的几条
                // Walks from the newest item. For example, with chatState 2 and the list ending in
                // [user "hi", reply], the reply is added and the preceding user item joins it.
                // With [reply A, reply B] and chatState 3, B is added and A follows with hintAnim
                // set. The list is reversed at the end.
                var index = chatItems.size - 1
                var showLimit = false
                while (index >= 0 && index < chatItems.size) {
                    val item = chatItems[index]
                    index--
                    if (hasServerHistory && userSent) {
                        if (showLimit) {
                            item.hintAnim = true
                        } else if (visibleItems.size == 1) {
                            showLimit = true
                        }
                        addVisible(item)
                        continue
                    }
                    // During a chapter switch every item back to and including the newest chapter
                    // hint is shown and played.
                    if (chapterSwitching) {
                        addVisible(item)
                        playThenRun(item) {
                            if (needsLoadMore) {
                                checkLoadMore()
                            }
                        }
                        if (item !is HintChapterModel) {
                            continue
                        }
                    } else if (showLimit) {
                        // In the limited phase, one older item is added with hintAnim set, unless
                        // its hint animation has already played, and the walk then ends.
                        if (!item.isHintAnimShow) {
                            item.hintAnim = true
                            addVisible(item)
                        }
                    } else {
                        // A normal item ends the walk at chatState 0 or 1 or at the list start.
                        // Otherwise the walk looks at the item before it.
                        if (isNormalItem(item)) {
                            addVisible(item)
                            // At this point index already points at the item before the one just
                            // added.
                            if (chatState <= 1 || index < 0) {
                                break
                            }
                            // index was already decremented, so this is the item just before the
                            // newest one. chatState > 1 means at least one earlier item was
                            // rendered this round; the list may no longer hold it, so index can
                            // be -1.
                            val previous: BaseChatItemModel = chatItems[index]
                            // A preceding user item is added as a pair unless two items are
                            // already shown or forceTail or animationReady is set.
                            if (previous is SelfBaseModel) {
                                if (visibleItems.size >= 2
                                    || forceTail
                                    || animationReady
                                ) {
                                    break
                                }
                                addVisible(previous)
                            } else if (visibleItems.size == 1
                                && !forceTail
                                && !animationReady
                            ) {
                                // A single non-user predecessor makes the next pass add one faded
                                // item.
                                showLimit = true
                                continue
                            }
                        } else {
                            // Placeholders such as loading, error, user or suggestion items are
                            // always shown. A loading or error bubble also pulls in the item
                            // before it: paired when that item is a user message, faded otherwise.
                            addVisible(item)
                            if (item is OtherBaseModel && index >= 0
                                && !forceTail && !animationReady
                            ) {
                                val previous = chatItems[index]
                                if (previous !is SelfBaseModel) {
                                    showLimit = true
                                    continue
                                }
                                addVisible(previous)
                            }
                        }
                        // Keeps walking while fewer than two items are shown, unless forceTail or
                        // animationReady asks for the tail only.
                        if (visibleItems.size < 2 && !forceTail && !animationReady) {
                            continue
                        }
                    }
                    break
                }
                visibleItems.reverse()
            }
        } else {
            visibleItems.addAll(chatItems)
        }
        val currentSize = visibleItems.size
        // In talk mode with playingRole, a shorter list with an unchanged prefix is reported as
        // rows removed from the end. Any other result resends the whole list.
        if (playingRole && chatMode == ChatMode.TYPE_TALK) { // 条目变少且前缀不变时只通知移除
            if (visibleItems.size < changedItems.size) {
                diff = false
                for ((pos, model) in visibleItems.withIndex()) {
                    if (model != changedItems[pos]) {
                        diff = true
                    }
                }
            }
            if (diff) {
                view.appendChatItems(visibleItems, chatMode, false)
            } else {
                view.setCurrentRange(currentSize, prevRange - currentSize)
            }
        } else if (state > -1) {
            view.updateProgress(false, state, currentSize - prevRange)
        } else if (isPlaying) {
            view.notifyItemChanged(currentSize - 1)
        } else if (streaming) {
            if (currentSize + 1 != prevRange) {
                view.appendChatItems(visibleItems, chatMode, false)
            } else {
                view.setCurrentRange(currentSize, 1)
            }
        } else {
            view.appendChatItems(visibleItems, chatMode, false)
        }
        // needsLoadMore is checked after every refresh, so input can come back as soon as the
        // queue runs dry.
        if (needsLoadMore) {
            checkLoadMore()
        }
        // The first refresh after a send over replayed history ends the show-all phase.
        if (hasServerHistory && userSent) {
            hasServerHistory = false
        }
        lastUpdateTime = System.currentTimeMillis()
    }

    // 非回放模式下添加推荐语图标
    private fun scheduleReplaySuggest() {
        // Only the newest item is considered, and only when it is a role or narration item without
        // the icon. The icon appears 300 ms later with a single-row refresh.
        if (chatMode != ChatMode.TYPE_BACK && !ListUtils.isEmpty(chatItems)) {
            val target = chatItems[chatItems.size - 1]
            if ((target is OtherBaseModel || target is HintNarrationModel)
                && !target.showReplaySuggestIcon
            ) {
                handler.postDelayed({
                    target.showReplaySuggestIcon = true
                    refreshList(-1, true)
                }, 300L)
            }
        }
    }

    private fun addVisible(item: BaseChatItemModel) {
        visibleItems.add(item)
    }

    /**
     * Clears keyboardShow on the newest role or narration item. The stashed suggestion is re-added
     * only when that item has showReplaySuggest set and the suggestion is not already listed.
     */
    private fun showPendingSuggestion(animate: Boolean = false) {
        val suggestion = pendingSuggestion
        if (suggestion != null) {
            var lastItem: BaseChatItemModel? = null
            for (item in chatItems.reversed()) {
                if (item is OtherBaseModel) {
                    item.keyboardShow = false
                    refreshList(-1, true)
                    lastItem = item
                    break
                }
                if (item is HintNarrationModel) {
                    item.keyboardShow = false
                    refreshList(-1, true)
                    lastItem = item
                    break
                }
            }
            // The suggestion stays stashed if no role or narration item exists.
            if (!chatItems.contains(suggestion) && lastItem != null && lastItem.showReplaySuggest) {
                suggestion.showAnim = animate
                chatItems.add(suggestion)
                markStep(5)
                pendingSuggestion = null
                refreshList()
            }
        }
    }

    // 按沉浸节奏设置打印时间
    private fun applyPrintTime(item: OtherBaseModel) {
        // Only finished text replies in immersive mode get a print time, and both branches set
        // 5000 ms.
        if (item is OtherTextModel && chatMode == ChatMode.TYPE_IMMERSE && !item.isLoading && !item.isError) {
            if (hasServerHistory) {
                item.printTime = 5000L
            } else {
                item.printTime = 5000L
            }
        }
    }

    // 根据服务端返回的 event/type 拼装聊天流程
    private fun handleEventResult(
        msgModel: MsgModel,
        sendModel: BaseChatItemModel?
    ) {
        // Run-step events are dispatched by their first step's name: at EVENT_START only a
        // suggestion run opens a placeholder, and at EVENT_END check, role, transition and
        // progress results are handled. Events without run details carry either reply content or
        // suggestions.
        val msgResult: MsgResultModel = msgModel.result[0] ?: return
        if (msgResult.runDetail != null) {
            if (ListUtils.isEmpty(msgResult.runDetail.steps)) {
                return
            }
            // The run type is updated even for step names that reach no branch, and
            // showRetryOrError relies on the latest value.
            runType = RunType.getDataType(msgResult.runDetail.steps[0].name)
            if (msgModel.eventType == EventType.EVENT_START.type) {
                if (runType == RunType.SUGGESTION) {
                    beginSuggestMode()
                }
            } else if (msgModel.eventType == EventType.EVENT_END.type) {
                when (runType) {
                    RunType.CHECK -> {
                        // A check result needs the sent user model. Continue streams pass null, so
                        // they never add a user bubble.
                        if (sendModel != null) {
                            handleRunResult(msgResult, sendModel)
                        }
                    }
                    RunType.ROLE -> handleRoleRunResult(msgResult)
                    RunType.TRANSITION -> handleChapterResult(msgResult)
                    RunType.PROGRESS -> handleProgressResult(msgResult)
                    else -> {}
                }
            }
        } else if (msgResult.content != null && !ListUtils.isEmpty(msgResult.content.components)) {
            // A reply component takes priority over functional suggestions in the same result.
            handleAgentMessage(msgResult, msgModel, sendModel)
        } else if (msgResult.functional != null && !ListUtils.isEmpty(
                msgResult.functional.suggestion
            )
        ) {
            handleSuggestionResult(msgResult)
        }
    }

    /**
     * Refreshes only the last or the first visible row, for example a suggestion or the header,
     * and counts as an update for the pacing timers.
     */
    private fun notifyEdgeItem(last: Boolean = true) {
        if (last) {
            view.notifyItemChanged(visibleItems.size - 1)
        } else {
            view.notifyItemChanged(0)
        }
        lastUpdateTime = System.currentTimeMillis()
    }

    private fun showRole(role: RoleInfo?) {
        view.showRole(role)
    }

    // 队列只剩一条时按间隔补发
    private fun checkNeedMore() {
        // When a suggestion is queued last behind another item, that item's interval becomes 1000
        // ms, so the suggestion follows it by one second.
        if (pendingItems.size >= 2 && pendingItems[pendingItems.size - 1] is HintSuggestionModel) {
            pendingItems[pendingItems.size - 2].parentInterval = 1000
            return
        }
        // With exactly one queued item and nothing blocking, the release is rescheduled to keep
        // typingDelay after the last update. For example, a refresh 120 ms ago gives 180 ms, and
        // 400 ms ago gives 0.
        if (pendingItems.size == 1 && pendingRequest == null
            && !chapterPending
        ) {
            handler.removeMessages(0)
            val span = System.currentTimeMillis() - lastUpdateTime
            val delay = if (span >= typingDelay) 0L else typingDelay - span
            handler.sendEmptyMessageDelayed(0, delay)
        }
    }

    // 进度结果更新完成提示
    private fun handleProgressResult(msgResult: MsgResultModel) {
        // A "pass" result queues a pass hint whose syncRunnable applies the progress when it
        // shows. Other results only call checkLoadMore when statusCode is "1" or closeSuggestion
        // is 1.
        if (msgResult.runDetail != null && !ListUtils.isEmpty(msgResult.runDetail.steps)
            && scriptModel != null
        ) {
            val progress = JsonConverter.fromJson(
                msgResult.runDetail.steps[0].content,
                ScriptProgressModel::class.java
            ) ?: return
            if (StringUtils.equals(progress.result, "pass")) {
                val passModel = HintPassModel()
                passModel.rankNum = progress.toast
                passModel.desc = "全部章节"
                passModel.title = scriptModel?.story?.name
                passModel.syncRunnable = Runnable { applyProgressUpdate(progress) }
                addChatItem(passModel, null)
            } else if (statusCode == "1" || closeSuggestion == 1) {
                // The round ends here without a suggestion request, so input comes back once the
                // queue is empty.
                checkLoadMore()
            }
        }
    }

    // 推荐语展示与占位切换
    private fun handleSuggestionResult(msgResult: MsgResultModel) {
        // Entries whose JSON fails to parse or whose text is empty are skipped, so msgArr may end
        // up empty.
        if (msgResult.functional != null && !ListUtils.isEmpty(msgResult.functional.suggestion)) {
            val msgArr = ArrayList<String>()
            for (funItem in msgResult.functional.suggestion) {
                val item = JsonConverter.fromJson(funItem.content, InitChatItemModel::class.java)
                if (item != null && item.text != null && !TextUtils.isEmpty(item.text.value)) {
                    msgArr.add(item.text.value!!)
                }
            }
            // An existing placeholder is filled in place: it gets a single-row refresh when
            // listed, or a re-timed release while still queued. Without a placeholder, a new
            // suggestion item is added.
            val hint = suggestionHint
            if (hint != null) {
                hint.loading = false
                hint.msgArr = msgArr.toTypedArray()
                if (chatItems.contains(hint)) {
                    notifyEdgeItem()
                } else {
                    checkNeedMore()
                }
            } else {
                addChatItem(HintSuggestionModel(msgArr.toTypedArray()), null)
            }
        }
    }

    /**
     * isContinuing is passed as the inverse of forceRefresh, but finishIfEmpty only looks at the
     * queue.
     */
    private fun checkLoadMore() {
        finishIfEmpty(!isContinuing)
    }

    /**
     * Runs as the pass hint's syncRunnable. It drops the loading bubble, stores the progress on
     * the script and lets the view re-initialise and show the passed state.
     */
    private fun applyProgressUpdate(progress: ScriptProgressModel) {
        val streaming = streamingText
        if (streaming != null) {
            removeItem(streaming, 7)
            streamingText = null
        }
        scriptModel!!.setProgress(progress)
        view.initScript(scriptModel!!, chatMode, false)
        view.onScriptPassed()
    }

    // 更新章节信息并提示
    private fun handleChapterResult(msgResult: MsgResultModel) {
        // A transition result queues two items: a finish hint that waits roleDelay and then
        // flushes the queue, and the next chapter, whose syncRunnable applies the new chapter when
        // it is shown.
        if (msgResult.runDetail != null && !ListUtils.isEmpty(msgResult.runDetail.steps)
            && scriptModel != null
        ) {
            val initModel = JsonConverter.fromJson(
                msgResult.runDetail.steps[0].content,
                ScriptInitModel::class.java
            ) ?: return
            val finishModel = HintChapterFinishModel()
            finishModel.text = "您已通过当前章节，即将进入下一章"
            finishModel.parentInterval = roleDelay()
            finishModel.syncRunnable = Runnable { finishChapterItem(finishModel) }
            addChatItem(finishModel, null)
            initModel.chapter.syncRunnable = Runnable { applyNextChapter(initModel) }
            val nextChapter = initModel.chapter
            addChatItem(nextChapter, null)
        }
    }

    /**
     * Input comes back only when nothing is queued. Otherwise the last queued item triggers this
     * again through needsLoadMore.
     */
    private fun finishIfEmpty(forceRefresh: Boolean) {
        if (ListUtils.isEmpty(pendingItems)) {
            userSent = false
            showStatus(true, null)
        }
    }

    /**
     * Keeps error output at least 500 ms after the last refresh. For example, 200 ms after it, the
     * error is shown 300 ms later.
     */
    private fun retryAfterError() {
        val span = System.currentTimeMillis() - lastUpdateTime
        if (span < 500L) {
            handler.postDelayed({ showRetryOrError() }, 500 - span)
        } else {
            showRetryOrError()
        }
    }

    // 结束章节等待状态
    private fun finishChapterItem(finishModel: HintChapterFinishModel) {
        // Ends the chapter wait: the loading bubble and the finish hint are removed,
        // chapterSwitching widens the window back to the chapter hint, and resumeTalk(true) lists
        // every queued item at once.
        val streaming = streamingText
        if (streaming != null) {
            removeItem(streaming, 6)
            streamingText = null
        }
        chapterPending = false
        chapterSwitching = true
        chatItems.remove(finishModel)
        markStep(21)
        resumeTalk(true)
    }

    // 切换到下一章节
    private fun applyNextChapter(chapterModel: ScriptInitModel) {
        // Copies the new chapter and its chapter id onto the current script, so later sends and
        // suggestion requests use the new chapter.
        scriptModel?.setChapter(chapterModel.chapter)
        scriptModel?.chatExt?.setChapterId(chapterModel.chatExt.chapterId)
        view.restoreScript(scriptModel!!, true)
    }

    // 满足条件时朗读文本，结束后回调
    private fun playThenRun(
        item: BaseChatItemModel,
        callback: () -> Unit,
    ) {
        // Only finished, non-blank text replies and narration lines are candidates. Anything else
        // continues at once.
        val isText = item is OtherTextModel
        var speakText = ""
        if (isText) {
            val textModel = item as OtherTextModel
            val text = textModel.value
            if (text == null || text.isBlank() || textModel.isError || textModel.isLoading) {
                callback()
                return
            }
            val value = textModel.value
            if (value != null) {
                speakText = value
            }
        } else {
            if (item !is HintNarrationModel) {
                callback()
                return
            }
            val text = item.text
            if (text != null) {
                speakText = text
            }
        }
        // Speech needs the chat to be ready, this page to be selected or the index to be -1,
        // view.isPaused() to be true and the switch to be on. Narration lines are never spoken
        // even then. In every other case the callback runs immediately.
        if (view.isChatReady()
            && (view.curIsSelected || view.curIndex == -1)
            && view.isPaused()
            && ConfigSwitch.check()
        ) {
            if (item is HintNarrationModel) {
                callback()
            } else if (isText) {
                SpeechManager.getInstance().speak(speakText, item, view.bgImageView) {
                    callback()
                }
            }
        } else {
            callback()
        }
    }

    /**
     * Plays the newest speakable item of the last page, skipping blank, loading or error text,
     * then stops.
     */
    private fun playLastHistoryItem(list: List<ChatHistoryModel>?) {
        if (list != null && list.size != 0) {
            val chatModelList = list[list.size - 1].chatModelList
            if (chatModelList != null) {
                for (item in chatModelList.reversed()) {
                    if (item is OtherTextModel) {
                        val value = item.value
                        if (value == null || value.isBlank() || item.isError || item.isLoading) {
                            continue
                        }
                    } else if (item !is HintNarrationModel) {
                        continue
                    }
                    playItem(item)
                    return
                }
            }
        }
    }

    /**
     * Sets the header status when the first item is a HeaderModel. historyLoaded is still derived
     * from status == 1 even when the first item is not a header.
     */
    private fun setHeaderStatus(status: Int, notify: Boolean = true) {
        if (chatItems.size > 0) {
            val item = chatItems[0]
            if (item is HeaderModel) {
                item.status = status
            }
            if (notify) {
                notifyEdgeItem(false)
            }
        }
        historyLoaded = status == 1
    }

    /**
     * A risk level of 0 accepts the message: the script is marked as chatting with history, a
     * trailing suggestion is removed and the user bubble is queued unless it is a resend.
     */
    private fun handleRunResult(msgResult: MsgResultModel, sendModel: BaseChatItemModel) {
        restoreSuggestion()
        if (msgResult.riskLevel == 0) {
            scriptModel?.setChatStatus(1)
            scriptModel?.setHasHistory(true)
            val tailItem = chatItems.lastOrNull()
            if (tailItem is HintSuggestionModel) {
                removeItem(tailItem, 5)
            }
            // The syncRunnable runs when the bubble shows. 400 ms later it adds a loading bubble,
            // but only if the user bubble is still the last item.
            if (!sendModel.isResend) { // 用户消息展示后再插入 loading 气泡
                sendModel.syncRunnable = Runnable { postChatItem(sendModel) }
                addChatItem(sendModel, null)
                view.updateChatItem(sendModel)
            }
        } else {
            // A rejected message shows the step's toast, or a fallback text when parsing fails,
            // and then re-enables input and returns the text to the view.
            if (msgResult.runDetail != null && !ListUtils.isEmpty(msgResult.runDetail.steps)) {
                val progressModel = JsonConverter.fromJson(
                    msgResult.runDetail.steps[0].content,
                    ScriptProgressModel::class.java
                )
                if (progressModel != null) {
                    ToastUtil.show(progressModel.toast)
                } else {
                    ToastUtil.show("换个话题聊聊吧~")
                }
            }
            showStatus(true, null)
            view.addChatItem(sendModel)
            view.hideTyping()
        }
    }

    // 移除 loading、失败占位和推荐语
    private fun removeTransient() {
        // Walks backwards so removals do not shift the indexes still to be visited. It drops every
        // loading or error role bubble and every suggestion.
        var idx = chatItems.size - 1
        while (idx >= 0 && idx < chatItems.size) {
            val item = itemAt(idx)
            if (item is OtherBaseModel) {
                if (item.isLoading || item.isError) {
                    chatItems.removeAt(idx)
                    markStep(25)
                }
            } else if (item is HintSuggestionModel) {
                chatItems.removeAt(idx)
                markStep(26)
            }
            idx--
        }
    }

    /**
     * Delays the loading bubble so the user's bubble can settle first.
     */
    private fun postChatItem(modelItem: BaseChatItemModel) {
        handler.postDelayed({ markItemSent(modelItem) }, 400L)
    }

    /**
     * If another item has been added since, no loading bubble is created.
     */
    private fun markItemSent(modelItem: BaseChatItemModel) {
        if (chatItems.lastOrNull() === modelItem) {
            startLoadingBubble(false)
        }
    }

    /**
     * Finishes the suggestion that requestSuggestions was filling. The row refresh happens only
     * when the item is still listed.
     */
    private fun showSuggestionLoading(animate: Boolean = false) {
        val hint = replaySuggestion
        if (hint != null) {
            hint.loading = false
            if (chatItems.contains(hint)) {
                hint.showAnim = animate
                notifyEdgeItem()
            }
            replaySuggestion = null
        }
    }

    /**
     * Removes the newest identical instance, comparing by reference so that equal-looking models
     * are left alone.
     */
    private fun removeFromList(
        list: MutableList<BaseChatItemModel>?,
        item: BaseChatItemModel
    ) {
        if (ListUtils.isEmpty(list)) {
            return
        }
        for (i in list!!.indices.reversed()) {
            if (list[i] === item) {
                list.removeAt(i)
                return
            }
        }
    }

    // 提前准备角色资源
    private fun preloadRoles() {
        // Walks roleList in order and stops at the first role already marked isPreload, so roles
        // after it are not preloaded on this call.
        val model = scriptModel
        if (model != null && !ListUtils.isEmpty(model.roleList)) {
            for (role in model.roleList) {
                if (role.isPreload) {
                    return
                }
                ImagePreloader.preload(view.viewContext, role.figure, null)
                role.isPreload = true
            }
        }
    }

    /**
     * Removes the target from both chatItems and the queue, because a loading bubble may still be
     * waiting there. The position argument is not read.
     */
    private fun removeItem(target: BaseChatItemModel?, position: Int?) {
        if (target != null) {
            markStep(28)
            removeFromList(chatItems, target)
            removeFromList(pendingItems, target)
            markStep(20)
        }
    }

    /**
     * Only one placeholder is created per cursor reset. It is also re-timed when it is the only
     * queued item.
     */
    private fun beginSuggestMode() {
        if (suggestionHint == null) {
            val hint = HintSuggestionModel(arrayOf<String>())
            suggestionHint = hint
            hint.loading = true
            addChatItem(hint, null)
            checkNeedMore()
        }
    }

    // 继续拉取剧情消息
    private fun requestContinue() {
        // Streams further story messages for the thread and chapter. Each valid event goes through
        // handleEventResult with no user model, and completion or failure clears msgRequest and
        // isContinuing.
        msgRequest = repository.streamMessages(
            agentId,
            scriptModel?.threadId,
            scriptModel?.chatExt?.chapterId,
            object : ResponseCallback<MsgModel>() {
                override fun onEvent(
                    model: MsgModel?,
                    eventId: String?,
                    eventList: List<MsgModel>?
                ) {
                    super.onEvent(model, eventId, eventList)
                    // An event without an id, with a non-zero code or with an empty result is
                    // treated as a failure. Code 10202 also triggers logout first.
                    if (eventId != null && model != null
                        && model.code == 0
                        && !ListUtils.isEmpty(model.result)
                    ) {
                        handleEventResult(model, null)
                        return
                    }
                    if (model != null && model.code == 10202) {
                        LogoutHelper.handleLogout(
                            view.viewContext as BaseFragActivity
                        )
                    }
                    onFail(-1, "")
                }

                // On completion the loading state is hidden and input returns once the queue is
                // empty.
                override fun onSuccess(model: MsgModel?) {
                    msgRequest = null
                    view.hideLoadingState()
                    beginLoading(false)
                    isContinuing = false
                }

                // A failure refreshes the view list, re-arms loading and drops the loading bubble.
                // The visible list is rebuilt after typingDelay.
                override fun onFail(errorNo: Int, errorMsg: String?) {
                    super.onFail(errorNo, errorMsg)
                    view.refreshList()
                    reloadChat()
                    msgRequest = null
                    removeItem(streamingText, 2)
                    handler.postDelayed({
                        refreshList()
                    }, typingDelay)
                    isContinuing = false
                }
            })
    }

    /**
     * Fetches a page before resumeMessageId. When the page's first message has no id, no older
     * page exists and the story header is prepended. Otherwise that id becomes the cursor for the
     * next call.
     */
    private fun loadHistoryWith(cb: ResponseCallback<List<ChatHistoryModel>>) {
        historyRequest = repository.loadHistory(
            scriptModel?.threadId,
            resumeMessageId,
            previewMode,
            object : ResponseCallback<MutableList<ChatHistoryModel>>() {
                override fun onSuccess(history: MutableList<ChatHistoryModel>?) {
                    val cursor = history?.firstOrNull()?.chatModelList?.firstOrNull()?.msgId
                    if (TextUtils.isEmpty(cursor)) {
                        // 没有更早的消息时在顶部补上故事信息
                        cb.onSuccess(prependStoryHistory(history))
                    } else {
                        resumeMessageId = cursor
                        cb.onSuccess(history)
                    }
                }

                override fun onFail(errorMsg: String?) {
                    cb.onFail(errorMsg)
                }
            }
        )
    }

    // 风险等级为 3 时回退本轮消息并提示
    private fun checkRisk(
        chatItemModel: MsgResultContentItem?,
        msgResult: MsgResultModel
    ): Boolean {
        // Risk level 3 removes every item added since the anchor, empties the queue, refreshes and
        // returns false in all cases. The first toast in the component data, if parseable, is
        // shown. For example, an anchor of 5 with 8 items removes 3.
        if (msgResult.riskLevel == 3) {
            while (chatItems.size > anchorIndex) {
                chatItems.removeAt(chatItems.size - 1)
                markStep(19)
            }
            pendingItems.clear()
            refreshList()
            checkLoadMore()
            val list: List<MsgToastModel>? = JsonConverter.fromJsonType(
                chatItemModel?.data,
                object : TypeToken<List<MsgToastModel>>() {}.type
            )
            if (list == null) {
                return false
            }
            if (!ListUtils.isEmpty(list)) {
                ToastUtil.show(list[0].toast)
            }
            return false
        }
        return true
    }

    /**
     * Second loader step. It runs only when canLoadHistory accepts the init model, and it stores
     * the fetched pages for the listener in openScript.
     */
    private fun loadHistoryCallback(): InitCallback {
        return object : InitCallback() {
            override fun execute(data: Any?) {
                loadHistoryWith(object : ResponseCallback<List<ChatHistoryModel>>() {
                    override fun onSuccess(history: List<ChatHistoryModel>?) {
                        (getProduceData() as InitProduceData).historyList = history
                        finish()
                    }

                    override fun onFail(errorMsg: String?) {
                        fail(errorMsg)
                    }
                })
            }

            override fun shouldLoad(data: Any?): Boolean {
                return canLoadHistory(data as ScriptInitModel)
            }
        }
    }

    // 拉取本地/服务端推荐语
    fun requestSuggestions(fromReplay: Boolean = false, messageId: String? = null) {
        // Skipped in TYPE_BACK mode and after the script is passed. A stashed suggestion is shown
        // instead of fetched unless this is a replay.
        if (chatMode != ChatMode.TYPE_BACK && !isScriptPassed()) {
            if (pendingSuggestion != null && !fromReplay) {
                showPendingSuggestion(true)
                return
            }
            if (suggestionRequested) {
                return
            }
            suggestionRequested = true
            replaySuggestion = null
            // A trailing suggestion is reused as the loading target. Otherwise a new placeholder
            // is added and, if it is queued alone, re-timed.
            val lastItem = chatItems.lastOrNull()
            if (lastItem is HintSuggestionModel) {
                replaySuggestion = lastItem
                lastItem.loading = true
                notifyEdgeItem()
            } else {
                val hint = HintSuggestionModel(arrayOf<String>())
                replaySuggestion = hint
                hint.loading = true
                addChatItem(hint, null)
                checkNeedMore()
            }
            val app = view.viewContext.applicationContext as? NewBridgeApplication
            val saved: AgentSaveModel? = app?.daoSession
                ?.agentSaveModelDao
                ?.queryBuilder()
                ?.where(AgentSaveModelDao.Properties.AgentId.eq(agentId))
                ?.unique()
            // The cache is used only when the stored row is for this agent and its message id
            // equals the given one. The default null id matches a row saved with a null id.
            if (saved != null && TextUtils.equals(agentId, saved.agentId)
                && TextUtils.equals(saved.messageId, messageId)
            ) {
                val suggestionModel = JsonHelper.fromJson(saved.content, SuggestionModel::class.java)
                if (replaySuggestion != null && !ListUtils.isEmpty(suggestionModel.suggestion)) {
                    val msgArr = ArrayList<String>()
                    val suggestion = suggestionModel.suggestion
                    if (suggestion != null) {
                        for (item in suggestion) {
                            if (item.text != null && !TextUtils.isEmpty(item.text.value)) {
                                msgArr.add(item.text.value!!)
                            }
                        }
                    }
                    val hint = replaySuggestion!!
                    hint.err = ListUtils.isEmpty(msgArr)
                    hint.loading = false
                    hint.msgArr = msgArr.toTypedArray()
                    hint.showAnim = true
                    showSuggestionLoading(true)
                }
            } else {
                suggestionRequest = repository.loadSuggestion(
                    scriptModel?.threadId,
                    scriptModel?.chatExt?.chapterId,
                    previewMode,
                    object : ResponseCallback<SuggestionModel>() {
                        override fun onSuccess(model: SuggestionModel?) {
                            suggestionRequest = null
                            suggestionRequested = false
                            // A null body and an empty suggestion list both end in the failure
                            // path, which marks the placeholder as errored.
                            if (model == null) {
                                onFail("服务异常")
                            } else if (replaySuggestion != null && !ListUtils.isEmpty(model.suggestion)) {
                                val msgArr = ArrayList<String>()
                                val suggestion = model.suggestion
                                if (suggestion != null) {
                                    for (item in suggestion) {
                                        if (item.text != null && !TextUtils.isEmpty(item.text.value)) {
                                            msgArr.add(item.text.value!!)
                                        }
                                    }
                                }
                                val hint = replaySuggestion!!
                                hint.err = ListUtils.isEmpty(msgArr)
                                hint.loading = false
                                hint.msgArr = msgArr.toTypedArray()
                                showSuggestionLoading()
                                saveSuggestion(model)
                            } else {
                                onFail(null)
                            }
                        }

                        override fun onFail(errorMsg: String?) {
                            suggestionRequest = null
                            suggestionRequested = false
                            val hint = replaySuggestion
                            if (hint != null) {
                                hint.err = true
                                hint.loading = false
                                showSuggestionLoading()
                            }
                        }
                    })
            }
        }
    }

    /**
     * Drops the resend state and clears the rebuild flag and message id on chatExt, so the next
     * send is a normal one.
     */
    fun clearPendingResume() {
        pendingMessageId = null
        pendingText = null
        val model = scriptModel
        if (model != null && model.chatExt != null) {
            model.chatExt.setRebuild(false)
            model.chatExt.setMessageId(null)
        }
    }

    /**
     * Takes a trailing suggestion off the list into pendingSuggestion and passes the keyboard
     * state to the newest role or narration item.
     */
    fun hideSuggestion(keyboardShow: Boolean = false) {
        if (!ListUtils.isEmpty(chatItems) && chatItems.lastOrNull() is HintSuggestionModel) {
            pendingSuggestion = chatItems.removeAt(chatItems.size - 1) as HintSuggestionModel
            markStep(23)
            refreshList(-1, false, true, true)
            for (item in chatItems.reversed()) {
                if (item is OtherBaseModel || item is HintNarrationModel) {
                    item.keyboardShow = keyboardShow
                    refreshList(-1, true, true)
                    return
                }
            }
        }
    }

    /**
     * Posted to the view so it runs after layout. From input, suggestions are requested only when
     * no recording is running, nothing is stashed, the input is idle and the newest queued item,
     * or the newest listed item when the queue is empty, is a normal item.
     */
    fun showSuggestionLater(fromInput: Boolean = false, from: String = "") {
        view.bgImageView.post {
            if (fromInput) {
                if (!RecordManager.getInstance().isRecording() && pendingSuggestion == null && view.isInputIdle()) {
                    if (!ListUtils.isEmpty(pendingItems)) {
                        if (isNormalItem(pendingItems.lastOrNull())) {
                            requestSuggestions(true)
                        }
                    } else if (isNormalItem(chatItems.lastOrNull())) {
                        markStep(2)
                        requestSuggestions(true)
                    }
                }
            } else {
                requestSuggestions(true)
            }
        }
    }

    /**
     * Stores the text and message id to resend and opens with a forced refresh. resetState then
     * seeds the history cursor from the id.
     */
    fun openScriptWithResend(messageId: String?, text: String?, showLoading: Boolean) {
        pendingText = text
        pendingMessageId = messageId
        openScript(showLoading, true)
    }

    // 打开剧本的正式流程
    fun openScript(newScript: Boolean, forceRefresh: Boolean = false) {
        // Everything from a previous script is cleared first, so no old callback or queued item
        // can touch the new conversation.
        resetState()
        showStatus(false, null)
        view.setInputEnabled(!forceRefresh)
        if (forceRefresh) {
            view.hideLoadingView()
        } else if (newScript) {
            view.showEmptyView()
        }
        // Steps run in order: init fetch, then a history fetch that its shouldLoad may skip, with
        // the init result as input. The listener then builds the conversation from scriptModel and
        // the collected history.
        val interceptor = InterceptorChain()
        val produceData = InitProduceData()
        interceptor.setProduceData(produceData)
        interceptor.addStep(createInitCallback())
        interceptor.addStep(loadHistoryCallback())
        interceptor.setListener(object : LoadListener() {
            override fun onSuccess(result: Any?) {
                chapterPendingShow = true
                appendChatItemsInternal(
                    scriptModel!!,
                    produceData.historyList,
                    forceRefresh
                )
                view.onChatLoaded()
                if (forceRefresh) {
                    view.stopLoadingAnim()
                }
            }

            // Integer errors 1006 and 4000 get their own screens, other integers a generic empty
            // state with true as its second argument, and non-integers an error tip with their
            // text. Every failure locks input.
            override fun onFail(errorNo: Any?) {
                inputLocked = true
                if (errorNo is Int) {
                    if (errorNo == 1006) {
                        view.showEmptyState(
                            "当前内容已下线，试试别的吧～", false,
                            R.drawable.icon_loading_empty
                        )
                        retryVisible = true
                    } else if (errorNo == 4000) {
                        view.showErrorTip(
                            view.viewContext.getString(
                                R.string.page_data_loader_no_network_msg
                            )
                        )
                    } else {
                        view.showEmptyState("剧场打开失败，请稍后重试", true,
                            R.drawable.icon_loading_empty)
                    }
                } else {
                    view.showErrorTip(errorNo?.toString())
                }
                if (forceRefresh) {
                    view.stopLoadingAnim()
                }
            }
        })
        interceptor.start()
    }

    /**
     * Stops speech and removes transient items unless resending. The user bubble itself is added
     * only after the server's check step accepts the message.
     */
    fun sendText(text: String, isResend: Boolean = false, fromResume: Boolean = false, type: String = "input") {
        SpeechManager.getInstance().stop(2)
        EventBusHelper.getDefault().post(RefreshHistoryEvent())
        if (!isResend) {
            removeTransient()
        }
        val selfModel = SelfTextModel()
        selfModel.text = text
        selfModel.isResend = isResend
        selfModel.showAnim = true
        // Without a script or a network connection, a resend goes to the error path, a new send
        // shows a network toast, and the text is handed back to the view.
        if (scriptModel != null && NetworkUtil.isConnected()) {
            // A resend resets the cursor with endChat true, so a risk rollback also removes the
            // last listed item.
            resetChatCursor(isResend)
            preloadRoles()
            view.addSelfMessage(selfModel, fromResume)
            inputType = type
            userSent = true
            showStatus(false, null)
            if (!TextUtils.isEmpty(fromSource)) {
                scriptModel!!.chatExt?.setFrom(fromSource)
            } else {
                scriptModel!!.chatExt?.setFrom("yuexia")
            }
            if (type == "recommend") {
                scriptModel!!.chatExt?.setMsgFrom(1)
            } else {
                scriptModel!!.chatExt?.setMsgFrom(0)
            }
            if (previewMode) {
                scriptModel!!.chatExt?.setScene(1)
            }
            // Only one send is active: a new send cancels the previous request.
            sendRequest?.cancel()
            sendRequest = repository.sendMessage(text, scriptModel!!, object : ResponseCallback<MsgModel>() {
                // Valid events feed handleEventResult with the user model. An invalid event
                // re-arms loading, shows an error, returns the text to the view and restores any
                // stashed suggestion.
                override fun onEvent(model: MsgModel?, eventId: String?, eventList: List<MsgModel>?) {
                    if (eventId != null && model != null && model.code == 0 && !ListUtils.isEmpty(model.result)) {
                        handleEventResult(model, selfModel)
                        return
                    }
                    if (model != null && model.code == 10202) {
                        LogoutHelper.handleLogout(view.viewContext as BaseFragActivity)
                    }
                    reloadChat()
                    retryAfterError()
                    view.addChatItem(selfModel)
                    restoreSuggestion()
                }

                override fun onSuccess(model: MsgModel?) {
                    reloadChat()
                }

                override fun onFail(errorMsg: String?) {
                    reloadChat()
                    retryAfterError()
                    view.addChatItem(selfModel)
                    restoreSuggestion()
                }
            })
            // The rebuild flag is cleared after the request has been built, so only this request
            // carries it.
            val model = scriptModel
            if (model != null && model.chatExt != null) {
                model.chatExt.setRebuild(false)
                model.chatExt.setMessageId(null)
            }
            return
        }
        if (isResend) {
            retryAfterError()
        } else {
            ToastUtil.show(view.viewContext.getString(R.string.page_data_loader_no_network_msg))
        }
        view.addChatItem(selfModel)
    }

    /**
     * The suggestion is sent only after ActionChecker reports a pass for this agent.
     */
    fun sendSuggestion(text: String) {
        ActionChecker.check(agentId, "suggestion") { passed -> onRecommendChecked(text, passed) }
    }

    fun setAgent(id: String, source: String?, statusCode: String?) {
        repository.setAgentId(id)
        agentId = id
        fromSource = source
        this.statusCode = statusCode
    }

    /**
     * TYPE_BACK always loads history. Other modes load it only when the script reports history and
     * chatStatus is 1.
     */
    fun canLoadHistory(model: ScriptInitModel?): Boolean {
        if (model == null) {
            return false
        }
        if (chatMode == ChatMode.TYPE_BACK) {
            return true
        }
        return model.isHasHistory && model.chatStatus == 1
    }

    // 向上加载更早的历史消息
    fun loadMoreHistory() {
        // Ignored while a page is loading or the list is empty. Once all history is loaded, only
        // the header row is refreshed.
        if (chatItems.size != 0 && !historyLoading) {
            if (historyLoaded) {
                notifyEdgeItem(false)
                return
            }
            // A header with status 0 is inserted at the top before the first fetch, and
            // refreshList(0) reports the change at the top.
            if ((chatItems[0] as? HeaderModel) == null) {
                chatItems.add(0, HeaderModel(0))
                markStep(1)
                refreshList(0)
            }
            historyLoading = true
            loadHistoryWith(object : ResponseCallback<List<ChatHistoryModel>>() {
                override fun onSuccess(history: List<ChatHistoryModel>?) {
                    if (ListUtils.isEmpty(history)) {
                        setHeaderStatus(1)
                    } else {
                        val items = ArrayList<BaseChatItemModel>()
                        for (model in history!!) {
                            if (!ListUtils.isEmpty(model.chatModelList)) {
                                items.addAll(model.chatModelList!!)
                            }
                        }
                        if (items.size != 0) {
                            // Older items are inserted just after the header at index 0.
                            chatItems.addAll(1, items)
                            markStep(13)
                            refreshList(1, false)
                        } else {
                            setHeaderStatus(1)
                        }
                    }
                    historyLoading = false
                }

                override fun onFail(errorMsg: String?) {
                    super.onFail(errorMsg)
                    setHeaderStatus(2)
                    historyLoading = false
                }
            })
        }
    }

    /**
     * Starts a continue round like a new send: transient items go, the cursor resets and a loading
     * bubble appears. The stream request starts after typingDelay through continueStart.
     */
    fun continueStory() {
        isContinuing = true
        SpeechManager.getInstance().stop(2)
        EventBusHelper.getDefault().post(RefreshHistoryEvent())
        removeTransient()
        resetChatCursor(false)
        userSent = true
        showStatus(false, null)
        val lastItem = chatItems.lastOrNull()
        if (lastItem is HintSuggestionModel) {
            removeItem(lastItem, 1)
        }
        startLoadingBubble(false)
        handler.postDelayed(continueStart, typingDelay)
    }

    /**
     * Hiding the keyboard brings back a suggestion that was stashed while it was up.
     */
    fun onKeyboardShown(shown: Boolean) {
        keyboardShown = shown
        if (shown) {
            hideSuggestion(true)
        } else if (pendingSuggestion != null) {
            showPendingSuggestion()
        }
    }

    /**
     * Shows the chapter hint at most once per open, and never inside BackTraceActivity.
     */
    fun showChapterHint() {
        if (view.viewContext is BackTraceActivity) {
            return
        }
        val model = scriptModel
        if (model != null) {
            if (model.chapter != null && chapterPendingShow) {
                chapterPendingShow = false
                view.showHintChapter(scriptModel?.chapter)
            }
        }
    }

    /**
     * After playback the next queued item is released when the queue is free. Otherwise
     * checkLoadMore runs unconditionally, unlike the needsLoadMore check in the other callbacks.
     */
    fun playItem(item: BaseChatItemModel) {
        playThenRun(item) {
            if (!ListUtils.isEmpty(pendingItems) && !hasPendingRender()) {
                handler.handleMessage(Message.obtain())
            } else {
                checkLoadMore()
            }
        }
    }

    /**
     * Cancel errors are printed and ignored, so resetState can always finish.
     */
    fun cancelContinue() {
        try {
            msgRequest?.cancel()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * TYPE_BACK changes the mode without calling onModeChanged. Every change rebuilds the visible
     * list.
     */
    fun switchChatMode(mode: ChatMode) {
        if (chatMode == mode) {
            return
        }
        chapterSwitching = false
        chatMode = mode
        if (mode == ChatMode.TYPE_IMMERSE) {
            view.onModeChanged(true)
        } else if (mode == ChatMode.TYPE_TALK) {
            view.onModeChanged(false)
        }
        refreshList(-1)
    }

    /**
     * Only replayed server history reacts here. Talk mode releases the first queued item
     * immediately and other modes after 1000 ms, and needsLoadMore re-enables input once the queue
     * ends.
     */
    fun onPageSelected(position: Int) {
        if (hasServerHistory) {
            if (!ListUtils.isEmpty(pendingItems)) {
                if (chatMode == ChatMode.TYPE_TALK) {
                    handler.sendMessageAtFrontOfQueue(Message.obtain())
                } else {
                    handler.sendEmptyMessageDelayed(0, 1000L)
                }
                needsLoadMore = true
            } else {
                showStatus(true, null)
            }
        }
        showChapterHint()
    }

    // 判断是否紧跟推荐语或占位
    fun isFollowedBySuggest(item: BaseChatItemModel?): Boolean {
        // Returns true for null, unlisted or last items, and when the next item is a suggestion or
        // a loading or error bubble.
        val index = if (item == null) -1 else chatItems.indexOf(item)
        if (index >= 0 && index < chatItems.size - 1) {
            val next = chatItems[index + 1]
            if (next is HintSuggestionModel) {
                return true
            }
            if (next is OtherBaseModel) {
                return next.isLoading || next.isError
            }
            return false
        }
        return true
    }

    // 确认是否为最终回答
    fun isLastOwnReply(item: BaseChatItemModel?): Boolean {
        // Scans from the newest item, skipping items that are neither narration nor text replies.
        // Narration ends in false, and the newest text reply must have the same msgId and be
        // finished.
        var i = chatItems.size - 1
        while (-1 < i) {
            val last = chatItems[i]
            if (last is HintNarrationModel) {
                return false
            }
            if (last is OtherTextModel) {
                if (last.msgId != item?.msgId) {
                    return false
                }
                return !(last.isLoading || last.isError)
            }
            i--
        }
        return false
    }

    // 重发最后一条用户文本
    fun resendLast(model: OtherBaseModel?, fromResume: Boolean = false) {
        // The text comes from the newest SelfTextModel. A text bubble passed in is reused as the
        // loading bubble, and any other model is removed before the resend.
        var text: String? = null
        for (item in chatItems.reversed()) {
            if (item is SelfTextModel) {
                text = item.text
                break
            }
        }
        markStep(16)
        if (!TextUtils.isEmpty(text)) {
            resetChatCursor(true)
            if (model is OtherTextModel) {
                streamingText = model
                model.isLoading = true
                model.isError = false
                notifyEdgeItem()
            } else if (model != null) {
                chatItems.remove(model)
                markStep(17)
                refreshList(-1, false, true)
            }
            sendText(text!!, true, fromResume)
        }
    }

    /**
     * Compares the script's progress result with "pass". The result is false when no script or
     * progress exists.
     */
    fun isScriptPassed(): Boolean {
        return StringUtils.equals(scriptModel?.progress?.result, "pass")
    }

    /**
     * Removes a header whose status is -1 from both lists and tells the view that one row at
     * position 0 is gone.
     */
    fun removeEmptyHeader() {
        if (chatItems.size > 0) {
            val header = chatItems[0] as? HeaderModel
            if (header != null && header.status == -1) {
                chatItems.removeAt(0)
                markStep(14)
                visibleItems.removeAt(0)
                view.setCurrentRange(0, 1)
            }
        }
    }

    /**
     * Re-lists a stashed suggestion, unless it is already listed.
     */
    fun restoreSuggestion() {
        val suggestion = pendingSuggestion
        if (suggestion != null && !chatItems.contains(suggestion)) {
            chatItems.add(suggestion)
            markStep(4)
            pendingSuggestion = null
            refreshList()
        }
        // pendingSelfText is removed from both lists when it is listed, followed by a streaming
        // refresh.
        val selfText = pendingSelfText
        if (selfText != null && chatItems.contains(selfText)) {
            removeItem(pendingSelfText, 9)
            pendingSelfText = null
            refreshList(-1, false, false, true)
        }
    }

    // 立即插入所有等待消息，或继续播放下一条
    fun resumeTalk(showHint: Boolean = false) {
        // Does nothing when the queue is empty. Otherwise it cancels the scheduled release and
        // either releases the next item now or, with showHint, lists the whole queue at once.
        if (!ListUtils.isEmpty(pendingItems)) {
            pendingRequest = null
            handler.removeMessages(0)
            // Flushing stops speech, runs every queued syncRunnable in order and shows the last
            // real role. It then resets the animation flags and intervals on every listed item, so
            // nothing plays with a delay.
            if (showHint) {
                SpeechManager.getInstance().stop(1)
                var lastRole: RoleInfo? = null
                for (item in pendingItems) {
                    chatItems.add(item)
                    markStep(3)
                    if (item is OtherBaseModel && item.roleInfo != null) {
                        val roleId = item.roleInfo!!.roleId
                        if (roleId == null || roleId != 0) {
                            lastRole = item.roleInfo
                        }
                    }
                    if (item.syncRunnable != null) {
                        item.syncRunnable!!.run()
                        item.syncRunnable = null
                    }
                }
                if (lastRole != null) {
                    showRole(lastRole)
                }
                for (item in chatItems) {
                    item.fastClickFlag = false
                    item.hintAnim = false
                    item.parentInterval = 0
                }
                pendingItems.clear()
                refreshList()
            } else {
                handler.handleMessage(Message.obtain())
            }
        }
    }

    companion object
}
