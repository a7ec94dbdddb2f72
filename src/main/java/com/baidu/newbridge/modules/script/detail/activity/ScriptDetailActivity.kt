/*
 * Runs a full-screen script chat page for one agent. It reads launch parameters, wires the script
 * view, bottom input bar and chat-mode switcher together, starts loading the script, and reports
 * enter and exit analytics. Load callbacks from the script view drive the loading overlay and the
 * enter event, while lifecycle steps toggle resumed state and schedule or clear a delayed
 * share-panel task. A content-change bus event sets a flag so that backing out posts a refresh for
 * the agent, and finish hands the like-change count and delete flag back to the caller.
 */
package com.baidu.newbridge.modules.script.detail.activity

import android.content.Intent
import android.text.TextUtils
import android.view.MotionEvent
import com.baidu.newbridge.AccountManager
import com.baidu.newbridge.ActivityLauncher
import com.baidu.newbridge.BgmPlayerManager
import com.baidu.newbridge.ChatMode
import com.baidu.newbridge.DelayedTaskQueue
import com.baidu.newbridge.EventBusHelper
import com.baidu.newbridge.KeyboardUtil
import com.baidu.newbridge.OnOperateListener
import com.baidu.newbridge.OnPageLoadShowListener
import com.baidu.newbridge.RouteRequest
import com.baidu.newbridge.StatisticsUtil
import com.baidu.newbridge.StringUtils
import com.baidu.newbridge.Subscribe
import com.baidu.newbridge.activity.common.LoadingBaseActivity
import com.baidu.newbridge.modules.main.main.event.RefreshScriptViewEvent
import com.baidu.newbridge.modules.main.main.event.ScriptViewContentChangeEvent
import com.baidu.newbridge.modules.main.main.home.view.ChatModelChangeView
import com.baidu.newbridge.modules.main.main.home.view.HomeBottomView
import com.baidu.newbridge.modules.main.main.home.view.PassView
import com.baidu.newbridge.modules.main.main.home.view.ScriptView
import com.baidu.yuexia.R
import org.greenrobot.eventbus.ThreadMode

class ScriptDetailActivity : LoadingBaseActivity() {

    private var agentId: String?=null
    private var from: String?=null
    private var campaignId: String?=null
    private var noSug: String?=null
    private var appStart: String?=null
    /**
     * Set only by onReceiverEvent and read in onBackPressed to decide whether a
     * RefreshScriptViewEvent is posted.
     */
    private var contentChanged = false

    private lateinit var scriptView: ScriptView
    private lateinit var homeBottomView: HomeBottomView
    private lateinit var chatModelChangeView: ChatModelChangeView

    /**
     * True between onResume and onPause; scriptView reads it live through mmParentVisibleCall.
     */
    private var resumed = false
    /**
     * Returned to the caller as INTENT_DELETE in finish.
     */
    private var deleteFlag = false
    private val taskQueue = DelayedTaskQueue()

    /**
     * Queued on every resume; taskQueue.clear(this) runs in onPause and onDestroy.
     */
    private fun scheduleShowPage() {
        taskQueue.schedule(this) {
            homeBottomView.scriptView?.openSharePanel("1")
        }
    }

    private fun sendEnterEvent() {
        val trackParams = buildTrackParams()
        // Skips the enter event when script_id is absent, which happens while the script model is
        // still null.
        if (!TextUtils.isEmpty(trackParams["script_id"] as? String)) {
            StatisticsUtil.trackPageEvent("aitheatre_chat", "ai_container", trackParams, true)
        }
    }

    fun setDeleteFlag(deleteFlag: Boolean) {
        this.deleteFlag = deleteFlag
    }

    override fun showContent() {
        super.showContent()
        scriptView.tryAutoSpeak()
    }

    override fun useImmersiveMode(): Boolean {
        return true
    }

    override fun getFragmentLayoutId(): Int {
        return R.layout.activity_script_detail
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // Each ACTION_DOWN calls resetAutoSpeakWithDefaults(false) before normal dispatch, so the
        // touch still reaches child views.
        if (ev?.action == MotionEvent.ACTION_DOWN) {
            scriptView.resetAutoSpeakWithDefaults(false)
        }
        return super.dispatchTouchEvent(ev)
    }

    override fun initExtraViews() {
        // Registration comes before the agentId check, and onDestroy unregisters on every path.
        EventBusHelper.getInstance().register(this)

        appStart = getParam("appStart")
        agentId = getParam("agentId")
        from = getParam("from")
        campaignId = getParam("campaign_id")
        noSug = getParam("noSug")

        // The views are looked up before the empty-agentId exit, so onDestroy can still use these
        // lateinit fields.
        scriptView = findViewById(R.id.scriptView)
        scriptView.mmParentVisibleCall = { resumed }
        homeBottomView = findViewById(R.id.homeBottomView)
        chatModelChangeView = findViewById(R.id.changeLayout)
        // A missing agentId leaves at once through onBackPressed, which also records a "return"
        // exit event.
        if (TextUtils.isEmpty(agentId)) {
            onBackPressed()
            return
        }

        setStatusBarColor(R.color.script_black)
        hideTitleBar()

        loadingView.putParam("loading_type", "black")
        loadingView.setBackgroundColor(resources.getColor(R.color.script_black))
        BgmPlayerManager.getInstance().bind(this)
        chatModelChangeView.setOnOperateListener(object : OnOperateListener {

        })
        homeBottomView.bindScriptView(scriptView, true)
        scriptView.setOnPageLoadShowListener(object : OnPageLoadShowListener {
            override fun onPageLoadShow(isLoading: Boolean, isHaveCache: Boolean) {
                // isLoading true only hides the overlay; false shows content, which starts
                // auto-speak, and sends the enter event.
                if (isLoading) {
                    hideLoading()
                } else {
                    showContent()
                    sendEnterEvent()
                }
            }
        })
        // The non-null assertion holds because the empty check above returned early.
        scriptView.loadScript(agentId!!, false, true, from, noSug)
        chatModelChangeView.setScriptView(scriptView)
        chatModelChangeView.setInputView(homeBottomView.inputView)
        scriptView.bindChatModelChangeView(chatModelChangeView)
        scriptView.setOnPassViewClickListener(object : PassView.PassViewActionListener {
            override fun onClose() {

            }

            override fun onPassAgain() {

            }

            override fun onPassNext() {
                val trackParams = buildTrackParams().apply {
                    put("exit_type", "finish")
                }
                StatisticsUtil.trackEvent("aitheatre_chat", "container_exit", trackParams)

                finish()
            }

        })
    }

    override fun initData() {
    }

    override fun onErrorRetry() {
        // Retry reuses the same parameters read in initExtraViews.
        scriptView.loadScript(agentId, false, true, from, noSug)
    }

    /**
     * Every finish, including the one from onPassNext, reports the like-change count and
     * deleteFlag with RESULT_OK.
     */
    override fun finish() {
        val likeChangeCount = scriptView.infoCapsuleView.likeView.likeChangeCount
        val intent = Intent()
        intent.putExtra("INTENT_LIKE_CHANGE_COUNT", likeChangeCount)
        intent.putExtra("INTENT_DELETE", deleteFlag)
        setResult(RESULT_OK, intent)
        super.finish()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Exit params are built after super.onBackPressed, so they still read scriptView's current
        // model.
        val trackParams = buildTrackParams().apply {
            put("exit_type", "return")
        }
        StatisticsUtil.trackEvent("aitheatre_chat", "container_exit", trackParams)
        if (contentChanged) {
            val refreshScriptViewEvent = RefreshScriptViewEvent()
            refreshScriptViewEvent.agentId = agentId
            EventBusHelper.getInstance().post(refreshScriptViewEvent)
        }
        // backMain defaults to "0"; only "1" also opens the main route on the "mine" tab.
        if (StringUtils.isEqual(getParam("backMain", "0"), "1")) {
            val request = RouteRequest("main")
            request.setTab("mine")
            ActivityLauncher.launch(context, request)
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        homeBottomView.resetInput()
        EventBusHelper.getInstance().unregister(this)
        scriptView.releaseResources()

        taskQueue.clear(this)
    }

    override fun onPause() {
        super.onPause()
        // Pause calls startCall and resume calls stopCall on the bottom view.
        homeBottomView.startCall()
        KeyboardUtil.hideKeyboard(homeBottomView)
        taskQueue.clear(this)

        resumed = false
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiverEvent(event: Any?) {
        // Any other event type is ignored.
        if (event is ScriptViewContentChangeEvent) {
            contentChanged = true
        }
    }

    override fun onRestart() {
        super.onRestart()
        // Returning from the background sends another enter event.
        sendEnterEvent()
    }

    override fun onResume() {
        super.onResume()

        resumed = true

        homeBottomView.stopCall()
        scheduleShowPage()
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onStop() {
        super.onStop()
    }

    /**
     * Resolves campaign_id by priority: campaignId, then from, then an empty string. For example,
     * an empty campaignId with from "push" gives campaign_id "push". visit_scene maps appStart
     * "scan", "rank" and "search" to their scene names; null or any other value gives "message".
     */
    fun fillCampaignParams(map: HashMap<String, Any>) {
        // campaign_id：带campaign_id参数的为campaign_id的值，不带campaign_id的值判断带from的为from的值，不带from的为空字符串。
        if (!TextUtils.isEmpty(campaignId)) {
            map["campaign_id"] = campaignId!!
        } else {
            if (!TextUtils.isEmpty(from)) {
                map["campaign_id"] = from!!
            } else {
                map["campaign_id"] = ""
            }
        }

        map["visit_scene"] = when {
            StringUtils.isEqual(appStart, "scan") -> "scan_qrcode"
            StringUtils.isEqual(appStart, "rank") -> "catagory_rank"
            StringUtils.isEqual(appStart, "search") -> "search_result"
            else -> "message"
        }
    }

    /**
     * Builds the shared analytics map. is_login is set first, and the other keys only when the
     * script model is non-null. Any exception is printed and the partly filled map is returned.
     */
    fun buildTrackParams(): HashMap<String, Any> {
        val s = scriptView.scriptPresenter.scriptModel
        val p = HashMap<String, Any>()

        try {
            if (AccountManager.getInstance().isLogin()) {
                p["is_login"] = "1"
            } else {
                p["is_login"] = "0"
            }
            if (s != null) {

                // publishMode 1 gives visibility "2"; any other mode gives "1".
                if (s.publishMode == 1) {
                    p["visibility"] = "2"
                } else {
                    p["visibility"] = "1"
                }

                val chatExt = s.chatExt
                p["script_id"] = StringUtils.safeString(chatExt?.agentId)
                // With a null story, neither script_type nor industry_category is added.
                s.story?.let { story ->
                    if (story._type != null && story._type == 2) {
                        p["script_type"] = "single"
                    } else {
                        p["script_type"] = "group"
                    }
                    p["industry_category"] = StringUtils.safeString(story.classX)
                }
                val chapter = s.chapter
                // A null chapter reports chapter_num "0".
                p["chapter_num"] = if (chapter != null) StringUtils.safeString(chapter.idx) else "0"
                p["rec_rank"] = "1"

                fillCampaignParams(p)

                // ChatMode.TYPE_TALK maps to "chat"; every other mode is reported as "immerse".
                if (ChatMode.TYPE_TALK == scriptView.scriptPresenter.chatMode) {
                    p["script_mode"] = "chat"
                } else {
                    p["script_mode"] = "immerse"
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return p
    }

    companion object
}
