/*
 * Hosts a vertically paged home feed of scripts. HomePresenter supplies the list through
 * updateList, HomePageAdapter fills the ViewPager2, and whichever page settles is bound to the
 * shared HomeBottomView, mode switch view and refresh layout through selectScriptAt and
 * bindScriptViewAt. A page selected in the middle of a scroll is held back with pendingPageSync
 * until the pager goes idle; at that point any page flagged in removeIndex is also dropped. A
 * DialogManager chains the preference, notification, slide guide, teen-mode and time-limit
 * dialogs, and the guide's dismissal is what first reveals the content. Analytics cover stay time
 * since load, per-item time since resume or page change, and exposure with slide direction, while
 * EventBus events switch chat mode, trigger a refresh or recover after login.
 */
package com.baidu.newbridge.modules.main.main.home

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.view.ViewStub
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.baidu.crm.customui.loading.PageLoadingView
import com.baidu.newbridge.AccountManager
import com.baidu.newbridge.BaseFragment
import com.baidu.newbridge.BgmPlayerManager
import com.baidu.newbridge.ClipboardData
import com.baidu.newbridge.ClipboardUtils
import com.baidu.newbridge.CountFormatter
import com.baidu.newbridge.DialogCallback
import com.baidu.newbridge.DialogManager
import com.baidu.newbridge.HomePresenter
import com.baidu.newbridge.HomeView
import com.baidu.newbridge.KeyboardUtil
import com.baidu.newbridge.KeyboardUtils
import com.baidu.newbridge.OnOperateListener
import com.baidu.newbridge.PrefUtil
import com.baidu.newbridge.NotificationPromptDialog
import com.baidu.newbridge.SlideGuideView
import com.baidu.newbridge.StatisticsUtil
import com.baidu.newbridge.StringUtils
import com.baidu.newbridge.TeenModeDialogs
import com.baidu.newbridge.TeenModeLimitTimeView
import com.baidu.newbridge.TeenModeManager
import com.baidu.newbridge.TurnNextListener
import com.baidu.newbridge.UpdateManager
import com.baidu.newbridge.ChatMode
import com.baidu.newbridge.EventBusHelper
import com.baidu.newbridge.LoginEvent2
import com.baidu.newbridge.EventSubscribe
import com.baidu.newbridge.activity.BaseFragActivity
import com.baidu.newbridge.modules.main.main.contentpreference.view.ContentPreferenceDialog
import com.baidu.newbridge.modules.main.main.event.ChatChangeEvent
import com.baidu.newbridge.modules.main.main.event.RefreshHomeViewEvent
import com.baidu.newbridge.modules.main.main.home.adapter.HomePageAdapter
import com.baidu.newbridge.modules.main.main.home.model.chat.HintChapterModel
import com.baidu.newbridge.modules.main.main.home.model.chat.HintStoryModel
import com.baidu.newbridge.modules.main.main.home.model.chat.OtherBaseModel
import com.baidu.newbridge.modules.main.main.home.model.init.ScriptInitModel
import com.baidu.newbridge.modules.main.main.home.model.list.ScriptListItemModel
import com.baidu.newbridge.modules.main.main.home.view.ChatModelChangeView
import com.baidu.newbridge.modules.main.main.home.view.HomeBottomView
import com.baidu.newbridge.modules.main.main.home.view.HomeSwipeRefreshHeadView
import com.baidu.newbridge.modules.main.main.home.view.HomeSwipeRefreshLayout
import com.baidu.newbridge.modules.main.main.home.view.ScriptView
import com.baidu.newbridge.modules.main.main.home.view.chat.base.BaseChatOtherView
import com.baidu.newbridge.modules.teen.pwd.activity.TeenModeSetPwdActivity
import com.baidu.newbridge.view.pop.TipPopView
import com.baidu.offline.utils.ListUtils
import com.baidu.ubc.Flow
import com.baidu.yuexia.R
import org.greenrobot.eventbus.ThreadMode

/** 首页 */
class HomeFragmentView : BaseFragment(), HomeView {
    private lateinit var viewPager: ViewPager2
    private lateinit var swipeRefreshLayout: HomeSwipeRefreshLayout
    private lateinit var slideGuideView: SlideGuideView
    private lateinit var refreshHeadView: HomeSwipeRefreshHeadView
    /**
     * True from the first scroll-state change until the pager returns to idle; onPageSelected uses
     * it to decide whether to bind the page now or defer the bind.
     */
    private var pageScrolling = false

    private lateinit var pageLoadingView: PageLoadingView
    private lateinit var homePresenter: HomePresenter
    private var homePageAdapter: HomePageAdapter? = null
    /**
     * Adapter position to drop once scrolling stops, with -1 meaning none. It is set when a page
     * fails to load, or when the previously bound page still shows its retry view.
     */
    private var removeIndex = -1
    /**
     * Flow for the stay-duration event; it is created together with pageStartTime and consumed in
     * reportStayDuration.
     */
    private var startFlow: Flow? = null
    /**
     * Set once the reply-suggestion tip has been shown, which stops the one-second retry loop in
     * checkShowSuggestTip.
     */
    private var suggestTipShown = false

    /**
     * Shared bottom panel that each settled page's ScriptView is bound into, so much of the
     * reporting reads the current page from here.
     */
    lateinit var homeBottomView: HomeBottomView

    // 初始化加载动画
    private fun initPageLoadingView() {
        // Black-themed loading view; tapping its error state reloads through the presenter and
        // reports with the first list item.
        pageLoadingView = findViewById(R.id.pageLoading) as PageLoadingView
        pageLoadingView.setBackgroundResource(R.color.script_black)
        pageLoadingView.putParam("loading_type", "black")
        pageLoadingView.setOnErrorViewClickListener { view ->
            reloadData()
            // An empty list gives no item, so the event is built without one.
            val itemModel = homePageAdapter?.dataList?.getOrNull(0)
            StatisticsUtil.track("default", "reload", this.buildItemEventMap(itemModel))
        }
    }

    // 显示青少年模式提示弹窗
    private fun showTeenModeTips() {
        // Runs only once the adapter holds at least one item. The three callbacks report the
        // notice, turn-on and acknowledge actions for the page currently shown.
        if (homePageAdapter?.dataList != null && homePageAdapter!!.dataList.size > 0) {
            TeenModeDialogs.checkAndShowHint(mActivity,
                { reportTeenModeNotice() }, { reportTeenModeOn() }) { reportTeenModeKnow() }
        }
    }

    /**
     * Each teen-mode report indexes dataList by the pager's currentItem, which assumes the adapter
     * holds that position; showTeenModeTips checks that the list is non-empty before wiring these
     * in.
     */
    private fun reportTeenModeNotice() {
        val itemModel: ScriptListItemModel = homePageAdapter!!.dataList[viewPager.currentItem]
        StatisticsUtil.trackClick(
            "aitheatre_chat",
            "teen_mode_notice",
            buildSceneParams(itemModel.agentId, itemModel.story, itemModel.chapter, viewPager.currentItem)
        )
    }

    /**
     * Uses the same item lookup as reportTeenModeNotice but is sent as a plain event rather than a
     * click.
     */
    private fun reportTeenModeOn() {
        val itemModel: ScriptListItemModel = homePageAdapter!!.dataList[viewPager.currentItem]
        StatisticsUtil.track(
            "aitheatre_chat",
            "teen_mode_on",
            buildSceneParams(itemModel.agentId, itemModel.story, itemModel.chapter, viewPager.currentItem)
        )
    }

    /**
     * Reports the acknowledge action for the current page using the same lookup.
     */
    private fun reportTeenModeKnow() {
        val itemModel: ScriptListItemModel = homePageAdapter!!.dataList[viewPager.currentItem]
        StatisticsUtil.track(
            "aitheatre_chat",
            "teen_mode_know",
            buildSceneParams(itemModel.agentId, itemModel.story, itemModel.chapter, viewPager.currentItem)
        )
    }

    // 刷新布局初始化
    private fun initRefreshLayout() {
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout) as HomeSwipeRefreshLayout
        refreshHeadView = HomeSwipeRefreshHeadView(mActivity)
        swipeRefreshLayout.setHeaderView(refreshHeadView)
        // Pulling down restarts the header animation and reloads the whole feed through the
        // presenter.
        swipeRefreshLayout.setOnRefreshListener(object : HomeSwipeRefreshLayout.OnRefreshListener {
            override fun onPullingChanged(isPulling: Boolean) {}
            override fun onDistanceChanged(startValue: Int) {}
            override fun onRefresh() {
                refreshHeadView.startRefreshAnim()
                homePresenter.loadData()
            }
        })
        swipeRefreshLayout.setDispatchTouchListener { ev ->
            ev.action
        }
        // As the header is pulled in (fraction 0 to 1), the mode switch view, info capsule and
        // voice icon fade together; at fraction 0.25 they sit at alpha 0.75.
        swipeRefreshLayout.setHeadViewAlphaListener { fraction ->
            chatModelChangeView.alpha = 1 - fraction
            homeBottomView.scriptView?.infoCapsuleView?.setChildAlpha(1 - fraction)
            homeBottomView.scriptView?.voiceIconView?.alpha = 1 - fraction
        }
    }

    /**
     * Item whose viewing time is being measured; its event is sent when another page is selected.
     */
    private var currentItemModel: ScriptListItemModel? = null
    /**
     * A value of 0 means no stay measurement is running. It is set on the first data load and
     * reset to 0 after reporting.
     */
    private var pageStartTime: Long = 0
    /**
     * Position of the last exposure that took part in the slide report; the new position is
     * compared with it to tell up from down.
     */
    private var lastRecIndex = 0
    /**
     * Set when a page is selected during a scroll; the full bind for that page runs once the pager
     * goes idle.
     */
    private var pendingPageSync = false

    // 初始化ViewPager
    private fun initViewPager() {
        viewPager = findViewById(R.id.viewPagerHome) as ViewPager2
        // The ViewPager2's first child is its RecyclerView; here overscroll is disabled and its
        // view cache size is set to 0.
        viewPager.setOrientation(ViewPager2.ORIENTATION_VERTICAL)
        val recyclerView = viewPager.getChildAt(0)
        if (recyclerView is RecyclerView) {
            recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER)
            recyclerView.setHasFixedSize(true)
            recyclerView.setItemViewCacheSize(0)
        }
        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageScrollStateChanged(state: Int) {
                super.onPageScrollStateChanged(state)
                pageScrolling = true
                // Idle is where deferred work runs: the flagged page is removed first, then the
                // current page is bound if a selection arrived mid-scroll.
                if (state == ViewPager2.SCROLL_STATE_IDLE) {
                    if (removeIndex >= 0) {
                        if (homePageAdapter != null) {
                            val list = homePageAdapter!!.dataList
                            list?.removeAt(removeIndex)
                        }
                        homePageAdapter?.notifyItemRemoved(removeIndex)
                        // Reset so that the same index is not removed a second time at the next
                        // idle.
                        removeIndex = -1
                    }
                    if (pendingPageSync) {
                        selectScriptAt(viewPager.currentItem, true)
                    }
                    pageScrolling = false
                    pendingPageSync = false
                }
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels)
                // While background music plays, any movement of the pager hides the keyboard.
                val playing = BgmPlayerManager.getInstance().isPlaying
                if (playing) {
                    KeyboardUtils.hideKeyboard(getViewContext(), viewPager)
                }
                // Once a drag passes 100 px, the slide guide is marked active.
                if (positionOffsetPixels > 100) {
                    slideGuideView.setState("active")
                }
            }

            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // With no scroll in progress, the page binds at once. Otherwise only the input
                // status updates now, and the full bind waits for the idle state.
                if (!pageScrolling) {
                    selectScriptAt(position, true)
                } else {
                    homeBottomView.setInputStatus(position)
                    pendingPageSync = true
                }
                homePresenter.onPageSelected(position)

                // 上报时长
                if (currentItemModel != null && resumed) {
                    reportItemEvent("aitheatre_chat", currentItemModel!!, chatModelType)
                }
                // 记录当前位置
                if (homePageAdapter != null &&
                    position < homePageAdapter!!.dataList.size
                ) {
                    currentItemModel = homePageAdapter?.dataList?.get(position)
                    startResumeTracking()
                }
            }
        })
    }

    // 切换到上一页或下一页
    private fun switchToAdjacentPage(isNext: Boolean) {
        // Moves one page with animation; going back from page 0 does nothing.
        var target = viewPager.currentItem
        if (isNext) {
            val next = target + 1
            if (next <= homePageAdapter!!.itemCount) {
                viewPager.setCurrentItem(next, true)
            }
        } else {
            target--
            if (target >= 0) {
                viewPager.setCurrentItem(target, true)
            }
        }
    }

    // 引导结束回调
    private fun onGuideDismissed(list: List<ScriptListItemModel>, showTeenTips: Boolean) {
        // When teen tips are due, the content stays hidden. Otherwise the feed is shown, the guide
        // binds list[0] (so the list must be non-empty), the dialog chain is dismissed and
        // preloading widens to 2 pages.
        if (!showTeenTips) {
            showContent()
            slideGuideView.bind(list[0])
            dialogManager.dismiss()
            viewPager.post { viewPager.offscreenPageLimit = 2 }

            homePresenter.onGuideDismissed()
            val itemModel = homeBottomView.scriptView?.listItemModel
            // pv
            StatisticsUtil.trackPage("aitheatre_chat", buildItemEventMap(itemModel))
        }
    }

    // 加载首屏脚本数据模型并绑定到底部View
    private fun onFirstScriptReady(scriptView: ScriptView?) {
        // The first page binds without animation; scriptView must be non-null here or the call
        // throws.
        bindScriptViewAt(scriptView!!, 0, false)
        homePresenter.onPageSelected(0)
    }

    // 上报停留时长
    private fun onRecoverPage() {
        // Posted after each list update; it closes any stay measurement that onDataLoaded started.
        reportStayDuration()
    }

    override fun onSetActivity(activity: BaseFragActivity, isChange: Boolean) {
        super.onSetActivity(activity, isChange)
        activity.setTranslucent(false)
        // Keeps a status bar color the activity already has, while 0 falls back to black.
        if (activity.getStatusBarColor() != 0) {
            activity.setStatusBarColor(activity.getStatusBarColor())
        } else {
            activity.setStatusBarColorRes(R.color.script_black)
        }
    }

    interface HomeCallback

    private var listener: HomeCallback? = null
    private var exitTeenModeView: ImageView? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_main_home
    }

    /**
     * Order matters here. The presenter must exist before initDialogManager reads firstAgentId,
     * and homeBottomView must be found before initChangeLayout reads its input view.
     */
    override fun initViews(activity: BaseFragActivity) {
        initPresenter()
        initPageLoadingView()
        initRefreshLayout()
        initViewPager()
        initHomeBottomView()
        initChangeLayout()
        initDialogManager()
        TeenModeDialogs.applyTeenModeState(activity)
        initExitTeenMode(activity)
        // Registered here and unregistered in onDestroyView.
        EventBusHelper.getInstance().register(this)
    }

    // 初始化presenter
    private fun initPresenter() {
        homePresenter = HomePresenter(this)
        // An agentId argument selects that agent. Without one, the clipboard is checked for a
        // shared agent, with no refresh because nothing has been loaded yet.
        val agentId = argString("agentId")
        if (TextUtils.isEmpty(agentId)) {
            handleOpenAgentClipboard(false)
        } else {
            homePresenter.selectAgent(agentId)
        }
    }

    // 初始化底部主要信息View
    private fun initHomeBottomView() {
        homeBottomView = findViewById(R.id.homeBottomView) as HomeBottomView
    }

    // 初始化模式切换View
    private fun initChangeLayout() {
        chatModelChangeView = findViewById(R.id.changeLayout) as ChatModelChangeView
        chatModelChangeView.setInputView(homeBottomView.inputView)
        // The listener object overrides nothing, so only the interface's default behavior applies.
        chatModelChangeView.setOnOperateListener(object : OnOperateListener {})
    }

    // 初始化dialog管理器
    private fun initDialogManager() {
        // Dialogs are registered in this order: content preference, notification prompt, slide
        // guide, teen-mode guide (only when the host is a BaseFragActivity), then the teen-mode
        // time limit. The manager is set to not cancelable.
        dialogManager = DialogManager(mActivity)
        dialogManager.setCancelable(false)
        val contentPreferenceDialog = ContentPreferenceDialog()
        contentPreferenceDialog.setFirstAgentId(homePresenter.firstAgentId)
        contentPreferenceDialog.callback = object : DialogCallback {
            // Preference dialog results are forwarded to dataCallback when one is set; confirm
            // passes the current script's event map instead of the dialog's own map.
            override fun onConfirm(map: Map<String, Any>?) {
                if (dataCallback != null) {
                    val model: ScriptInitModel? = homeBottomView.scriptView?.scriptPresenter?.scriptModel
                    dataCallback!!.onConfirm(buildScriptEventMap(model))
                }
            }

            override fun onCancel() {
                if (dataCallback != null) {
                    dataCallback!!.onCancel()
                }
            }

            override fun onDismiss() {
                if (dataCallback != null) {
                    dataCallback!!.onDismiss()
                }
            }
        }
        dialogManager.addDialog(contentPreferenceDialog)
        val simpleDialog = NotificationPromptDialog()
        dialogManager.addDialog(simpleDialog)
        // The slide guide inflates itself into the layout's ViewStub before being added to the
        // chain.
        guideViewStub = findViewById(R.id.guideViewStub) as ViewStub
        slideGuideView = SlideGuideView()
        slideGuideView.inflate(guideViewStub)
        dialogManager.addDialog(slideGuideView)
        val baseFragActivity = mActivity as? BaseFragActivity
        if (baseFragActivity != null) {
            teenModeGuide = UpdateManager(baseFragActivity)
            teenModeGuide!!.setPage("aitheatre_chat")
            // 青少年模式提示
            dialogManager.addDialog(teenModeGuide)
        }
        // 青少年模式时长限制
        teenModeLimitTimeView = TeenModeLimitTimeView()
        dialogManager.addDialog(teenModeLimitTimeView)
    }

    // 内容偏好弹窗回调
    var dataCallback: DialogCallback? = null
    private lateinit var dialogManager: DialogManager
    private lateinit var guideViewStub: ViewStub
    private var teenModeGuide: UpdateManager? = null
    private lateinit var teenModeLimitTimeView: TeenModeLimitTimeView
    override fun reloadData() {
        homePresenter.reload()
    }

    override fun showContent() {
        pageLoadingView.hide()
        homeBottomView.bottomBgView.visibility = View.VISIBLE
    }

    override fun showLoading() {
        pageLoadingView.showLoading()
        homeBottomView.bottomBgView.visibility = View.GONE
    }

    override fun hideLoading() {
        pageLoadingView.hide()
    }

    /**
     * Errors only end the refresh indicator; the current list stays as it was.
     */
    override fun onError(errorNo: Int, showStr: String) {
        stopRefresh()
    }

    /**
     * Shows the error view with the given message and starts a stay measurement if none is
     * running.
     */
    override fun onDataLoaded(errorMsg: String) {
        pageLoadingView.showError(errorMsg)
        startStayTracking()
    }

    // 开始记录停留时长
    private fun startStayTracking() {
        // Only the first call starts a measurement; later calls before reportStayDuration keep the
        // original start time.
        if (pageStartTime == 0L) {
            pageStartTime = System.currentTimeMillis()
            startFlow = StatisticsUtil.createFlow("7981")
            StatisticsUtil.trackPage("default", buildItemEventMap(homeBottomView.scriptView?.listItemModel))
        }
    }

    // 上报停留时长
    private fun reportStayDuration() {
        // For example, a measurement started at 10,000 ms and reported at 25,000 ms gives a
        // duration of 15,000. pageStartTime then returns to 0, so another report needs a new
        // start.
        if (pageStartTime != 0L) {
            val map = buildItemEventMap(homeBottomView.scriptView?.listItemModel)
            val currentTimeMillis = System.currentTimeMillis()
            map["duration"] = currentTimeMillis - pageStartTime
            map["starttime"] = pageStartTime
            map["endtime"] = currentTimeMillis
            map["default_type"] = "network_anomaly"
            StatisticsUtil.trackEvent(startFlow, "default", null, map)
            pageStartTime = 0L
        }
    }

    override fun updateList(
        isLoadingData: Boolean,
        list: List<ScriptListItemModel>,
        startValue: Int,
        size: Int,
        hasContentPreference: Boolean,
    ) {
        // The first call builds and wires the adapter once. Later calls either reset to page 0
        // with a full refresh for a new load, or refresh only the appended range.
        if (homePageAdapter == null) {
            homePageAdapter = HomePageAdapter()
            // The adapter asks this fragment whether it is currently resumed.
            homePageAdapter!!.setResumedChecker { resumed }
            homePageAdapter!!.setContext(mActivity)
            homePageAdapter!!.setData(list)
            homePageAdapter!!.bindViewPager(viewPager)
            homePageAdapter!!.bindHomeBottomView(homeBottomView)
            homePageAdapter!!.setGuideDismissedListener { showTeenTips ->
                onGuideDismissed(list, showTeenTips)
            }
            homePageAdapter!!.setTurnNextListener(object : TurnNextListener {
                override fun onSwitch(isNext: Boolean) {
                    switchToAdjacentPage(isNext)
                }

                // A page that failed to load is flagged for removal and the pager moves on; the
                // removal happens when scrolling goes idle.
                override fun onSwitchFailed(message: String) {
                    removeIndex = viewPager.currentItem
                    switchToAdjacentPage(true)
                }
            })
            viewPager.setAdapter(homePageAdapter)
        } else {
            homePageAdapter!!.setLoadingState(isLoadingData)
            if (isLoadingData) {
                homePageAdapter!!.notifyDataSetChanged()
                if (viewPager.getCurrentItem() != 0) {
                    viewPager.setCurrentItem(0, false)
                }
                // 首条item加载完成回调
                if (!ListUtils.isEmpty(list)) {
                    // Binding the first item waits until its ScriptView reports ready through this
                    // runnable.
                    list[0].setRunnable { scriptView -> onFirstScriptReady(scriptView) }
                }
            } else {
                // For load-more, only the new range is rebound; for example, startValue 10 and
                // size 5 touch positions 10 to 14.
                homePageAdapter!!.notifyItemRangeChanged(startValue, size)
            }
        }
        // Every update ends the pull indicator, closes any stay measurement after layout and
        // re-checks the teen tips.
        stopRefresh()
        viewPager.post { onRecoverPage() }
        showTeenModeTips()
    }

    /**
     * Looks up the ViewHolder at position. The callback runs only when that ScriptView is not
     * already the bound one at that same index, so repeated selections do not rebind. Nothing
     * happens if the holder is not laid out.
     */
    fun withScriptViewAt(position: Int, callback: (ScriptView) -> Unit) {
        val viewPager2 = viewPager.getChildAt(0) as RecyclerView
        val scriptView = viewPager2.findViewHolderForAdapterPosition(position)
        if (scriptView is HomePageAdapter.ViewHolder) {
            if (homeBottomView.scriptView != scriptView.scriptView ||
                position != scriptView.scriptView.cIndex
            ) {
                callback.invoke(scriptView.scriptView)
            }
        }
    }

    fun getCurrentScriptView(): ScriptView? {
        var scriptView: ScriptView? = null
        // Returns null when the holder is missing; a failed cast or lookup is swallowed and also
        // yields null.
        try {
            val recyclerView = viewPager.getChildAt(0) as RecyclerView
            val holder = recyclerView.findViewHolderForAdapterPosition(viewPager.currentItem)
            if (holder is HomePageAdapter.ViewHolder) {
                scriptView = holder.scriptView
            }
        } catch (error: Exception) {
        }
        return scriptView
    }

    private fun selectScriptAt(position: Int, animate: Boolean) {
        withScriptViewAt(position) { scriptView ->
            this@HomeFragmentView.bindScriptViewAt(scriptView, position, animate)
        }
    }

    // 将脚本View绑定到底部View并上报曝光
    private fun bindScriptViewAt(scriptView: ScriptView, position: Int, animate: Boolean) {
        // The index is set first so that the exposure and rank fields read the new position.
        scriptView.cIndex = position
        // If the outgoing page still shows its retry view, it is flagged for removal at the next
        // idle.
        if (homeBottomView.scriptView != null && homeBottomView.scriptView != scriptView) {
            if (homeBottomView.scriptView!!.scriptPresenter.retryVisible) {
                removeIndex = homeBottomView.scriptView!!.cIndex
            }
        }
        scriptView.bindChangeLayout(chatModelChangeView)
        scriptView.bindRefreshLayout(swipeRefreshLayout)
        homeBottomView.bindScriptView(scriptView, animate)
        // Background and exposure use the list item at position, which assumes position lies
        // inside the list.
        if (!ListUtils.isEmpty(homePageAdapter?.dataList)) {
            val itemModel: ScriptListItemModel = homePageAdapter!!.dataList[position]
            homeBottomView.setBgData(itemModel.agentId, itemModel.chapter?.bgColorAz)
            reportRecommendExposure(position, scriptView.scriptPresenter.scriptModel)
        }
        // The suggestion tip is never attempted from the first page.
        if (position != 0) {
            checkShowSuggestTip()
        }
    }

    // 首次出现回复建议时展示提示，未出现则稍后重试
    private fun checkShowSuggestTip() {
        // Runs while the preference flag is still true. It scans the bound page's chat items for
        // one with a reply suggestion, shows that tip and clears the flag. If none is found, it
        // retries every second and stops once the bound page is no longer the current one.
        if (PrefUtil.getBoolean("KEY_SHOW_SUGGEST_TIP", true)) {
            val index = homeBottomView.scriptView?.cIndex ?: 0
            if (index == viewPager.currentItem) {
                val chatList = homeBottomView.scriptView?.scriptPresenter?.chatItems
                if (chatList != null) {
                    val chatItems = chatList.toList()
                    if (chatItems != null) {
                        for (model in chatItems) {
                            if (model is OtherBaseModel && model.showReplaySuggestIcon) {
                                (model.otherBaseView as? BaseChatOtherView<*>)?.showSuggestTip()
                                PrefUtil.putBoolean("KEY_SHOW_SUGGEST_TIP", false)
                                suggestTipShown = true
                                return
                            }
                        }
                    }
                }
                if (!suggestTipShown) {
                    homeBottomView.postDelayed({ checkShowSuggestTip() }, 1000L)
                }
            }
        }
    }

    // 推荐位曝光及滑动上报
    private fun reportRecommendExposure(position: Int, scriptModel: ScriptInitModel?, isSlide: Boolean = true) {
        // Builds the map from the live script model when available and otherwise from the list
        // item, returning early for out-of-range positions. Any exception drops the report.
        try {
            val map: HashMap<String, Any>
            if (scriptModel == null) {
                if (position >= homePageAdapter!!.dataList.size) {
                    return
                }
                map = buildItemEventMap(homePageAdapter!!.dataList[position])
            } else {
                map = buildScriptEventMap(scriptModel)
            }
            // rec_rank is 1-based, so position 0 reports "1".
            map["rec_rank"] = StringUtils.toStringValue(position + 1)
            val scriptId = map["script_id"]
            // Exposure is sent only when the map carries a non-empty String script_id.
            if (!TextUtils.isEmpty(scriptId as? String)) {
                val itemModel: ScriptListItemModel = homePageAdapter!!.dataList[position]
                if (!ListUtils.isEmpty(itemModel.source)) {
                    map["source_channel"] = itemModel.source
                }
                StatisticsUtil.trackShow("aitheatre_chat", "ai_container", map, true)
            }
            // The slide report compares against lastRecIndex: moving from 3 to 4 gives "up", while
            // 4 to 3, or staying at 4, gives "down". lastRecIndex then becomes position.
            if (isSlide) {
                if (homePageAdapter!!.dataList.size > lastRecIndex) {
                    val lastModel: ScriptListItemModel? = homePageAdapter!!.dataList[lastRecIndex]
                    if (lastModel != null) {
                        map["latter_container_id"] = lastModel.agentId
                    }
                    if (position > lastRecIndex) {
                        map["slide_action"] = "up"
                    } else {
                        map["slide_action"] = "down"
                    }
                    StatisticsUtil.track("aitheatre_chat", "recommend_action", map)
                    lastRecIndex = position
                }
            }
        } catch (error: Exception) {
        }
    }

    fun setListener(listener: HomeCallback?) {
        this.listener = listener
    }

    /**
     * Releases the teen guide and adapter, detaches the adapter from the pager and unregisters
     * from EventBus, undoing the setup in initViews.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        if (teenModeGuide != null) {
            teenModeGuide!!.release()
        }
        homeBottomView.resetInput()
        if (homePageAdapter != null) homePageAdapter!!.release()
        viewPager.adapter = null
        EventBusHelper.getInstance().unregister(this)
    }

    // 检查剪贴板中的角色
    private fun checkTeenModeLimit() = handleOpenAgentClipboard(homePageAdapter != null)

    /**
     * The clipboard check runs one second after each start; once a list exists, a matched agent
     * also triggers a refresh with a dialog.
     */
    override fun onStart() {
        super.onStart()
        val handler = Handler(Looper.getMainLooper())
        handler.postDelayed({ this@HomeFragmentView.checkTeenModeLimit() }, 1000)
    }

    /**
     * Resets the per-item timer; it is called on resume and whenever a new page becomes current.
     */
    fun startResumeTracking() {
        resumeTime = System.currentTimeMillis()
        resumeFlow = StatisticsUtil.createFlow("7981")
    }

    /**
     * resumed is set after the timer restarts, so onPageSelected reports only while the fragment
     * is visible.
     */
    override fun onResume() {
        super.onResume()
        startResumeTracking()
        resumed = true
        homeBottomView.startCall()
    }

    /**
     * Sends a page event and a final exposure for the bound page, without a slide report.
     */
    override fun onPause() {
        super.onPause()
        val scriptModel: ScriptInitModel? = homeBottomView.scriptView?.scriptPresenter?.scriptModel
        StatisticsUtil.trackPage("aitheatre_chat", buildScriptEventMap(scriptModel))
        if (homePageAdapter != null) {
            val index = homeBottomView.scriptView?.cIndex ?: 0
            val scriptData: ScriptInitModel? = homeBottomView.scriptView?.scriptPresenter?.scriptModel
            reportRecommendExposure(index, scriptData, false)
        }
    }

    // 触摸事件处理
    fun handleTouchDown(event: MotionEvent?) {
        // A touch down resets auto-speak on the current page's script view.
        if (event != null) {
            val action = event.action
            if (action == MotionEvent.ACTION_DOWN) {
                getCurrentScriptView()?.resetAutoSpeak(false)
            }
        }
    }

    /**
     * True between onResume and onStop; both the adapter and onPageSelected read it.
     */
    var resumed = false
        private set
    private var resumeTime: Long = 0
    private var resumeFlow: Flow? = null

    override fun getViewContext(): Context {
        return mActivity
    }

    /**
     * Stops the bottom view's call, hides the keyboard and reports the current item's time. It
     * then marks the fragment not resumed, so the next page change does not report the same time
     * again.
     */
    override fun onStop() {
        super.onStop()
        homeBottomView.stopCall()
        KeyboardUtil.hide(homeBottomView)
        // This posted check resumes music only if this fragment's activity is still on top.
        homeBottomView.post { this@HomeFragmentView.onDelayedReset() }

        val itemModel = homeBottomView.scriptView?.listItemModel
        if (itemModel != null) {
            // 退后台上报一次时间
            reportItemEvent("aitheatre_chat", itemModel, chatModelType)
        }
        resumed = false
    }

    private fun onDelayedReset() {
        if (BaseFragActivity.getTopActivity() == mActivity) {
            BgmPlayerManager.getInstance().resumePlay(mActivity)
        }
    }

    override fun canSwipeBack(): Boolean {
        return false
    }

    override fun isRefreshEnabled(): Boolean {
        return false
    }

    // 模式切换布局
    private lateinit var chatModelChangeView: ChatModelChangeView

    // 沉浸对话模式标识
    private var chatModelType = ChatMode.TYPE_IMMERSE

    // 导航栏
    override fun getTabTitle(): String {
        return "首页"
    }

    override fun getTabIconRes(): Int {
        return R.drawable.select_main_home_btn
    }

    override fun getTabTextColor(): Int {
        return R.color.selector_home_bottom_text
    }

    /**
     * Mode events apply only when their actId matches this activity's hash code. Immersive mode
     * enables pull-to-refresh and talk mode disables it.
     */
    @EventSubscribe(threadMode = ThreadMode.MAIN)
    fun onEventReceiver(event: Any) {
        if (event is ChatChangeEvent) {
            if (StringUtils.equals(mActivity.hashCode().toString(), event.actId)) {
                if (event.model == ChatMode.TYPE_IMMERSE) {
                    chatModelType = ChatMode.TYPE_IMMERSE
                    swipeRefreshLayout.setEnabled(true)
                } else if (event.model == ChatMode.TYPE_TALK) {
                    swipeRefreshLayout.setEnabled(false)
                    chatModelType = ChatMode.TYPE_TALK
                }
            }
        } else if (event is RefreshHomeViewEvent) {
            // A refresh event may select an agent first; the refresh runs either way.
            if (!TextUtils.isEmpty(event.firstAgentId)) {
                homePresenter.selectAgent(event.firstAgentId)
            }
            startRefresh()
        } else if (event is LoginEvent2 && event.status == LoginEvent2.STATUS_LOGIN) {
            // After login, the header shows a refresh and the presenter recovers from the current
            // page instead of doing a full load.
            refreshHeadView.setText("刷新内容")
            swipeRefreshLayout.setRefreshing(true)
            refreshHeadView.startRefreshAnim()
            homePresenter.onRecover(viewPager.getCurrentItem())
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // agentId is read from the fragment arguments, not from the intent; the refresh asks for a
        // dialog only once a list exists.
        if (intent == null) return
        val agentId = argString("agentId")
        if (!TextUtils.isEmpty(agentId)) {
            homePresenter.selectAgent(agentId)
            startRefresh(homePageAdapter != null)
        }
    }

    override fun onPullRefresh() {
        startRefresh()
    }

    /**
     * Every refresh path shares these steps: header text, spinner, animation, then
     * presenter.loadData.
     */
    private fun startRefresh(showDialog: Boolean = false) {
        refreshHeadView.setText("刷新内容")
        swipeRefreshLayout.setRefreshing(true)
        refreshHeadView.startRefreshAnim()
        homePresenter.loadData(showDialog)
    }

    override fun stopRefresh() {
        swipeRefreshLayout.setRefreshing(false)
        refreshHeadView.stopRefreshAnim()
        // The header text returns to the pull hint 500 ms after stopping.
        swipeRefreshLayout.postDelayed({ this@HomeFragmentView.showPullHint() }, 500)
    }

    private fun showPullHint() {
        refreshHeadView.setText("下拉刷新内容")
    }

    // 剪贴板内容以[yuexiaOpenAgentId]:开头时打开对应角色
    private fun handleOpenAgentClipboard(showDialog: Boolean) {
        // An OutOfMemoryError while reading is ignored, which leaves no clipboard data.
        var clipboardData: ClipboardData? = null
        try {
            clipboardData = ClipboardUtils.read(getViewContext())
        } catch (error: OutOfMemoryError) {
        }
        if (clipboardData != null) {
            val clipboard = clipboardData.text
            if (!TextUtils.isEmpty(clipboard)) {
                // The prefix is 20 characters long, so "[yuexiaOpenAgentId]:abc" selects agent
                // "abc". The clipboard is cleared afterwards so the same text is not applied
                // again.
                if (clipboard!!.startsWith("[yuexiaOpenAgentId]:")) {
                    val agentId = clipboard.substring(20, clipboard.length)
                    homePresenter.selectAgent(agentId)
                    if (showDialog) {
                        startRefresh(true)
                    }
                    ClipboardUtils.clear(getViewContext())
                }
            }
        }
    }

    private fun buildEventMap(
        agentId: String?,
        storyModel: HintStoryModel?,
        chapterModel: HintChapterModel?,
        cIndex: Int?,
    ): HashMap<String, Any> {
        // Extends the common map with visit_scene, a script_mode taken from the bound page's
        // presenter, and a rec_rank from its index. With no bound page the rank is "1"; at index 2
        // it is 3.
        val event =
            StatisticsUtil.buildMap(agentId, storyModel, chapterModel, CountFormatter.format(cIndex, 0))!!
        event["visit_scene"] = "home"
        if (ChatMode.TYPE_TALK == homeBottomView.scriptView?.scriptPresenter?.chatMode) {
            event["script_mode"] = "chat"
        } else {
            event["script_mode"] = "immerse"
        }
        val rank: Any = if (null == homeBottomView.scriptView?.cIndex) "1" else homeBottomView.scriptView!!.cIndex + 1
        event["rec_rank"] = StringUtils.toStringValue(rank)
        return event
    }

    private fun buildScriptEventMap(scriptModel: ScriptInitModel?): HashMap<String, Any> {
        // This script-model variant takes the agent from chatExt and uses the model's own index.
        val agentId = scriptModel?.chatExt?.agentId
        return buildEventMap(agentId, scriptModel?.story, scriptModel?.chapter, scriptModel?.getcIndex())
    }

    private fun buildItemEventMap(itemModel: ScriptListItemModel?): HashMap<String, Any> {
        // This list-item variant always passes index 0.
        val agentId = itemModel?.agentId
        return buildEventMap(agentId, itemModel?.story, itemModel?.chapter, 0)
    }

    // 构造场景参数
    fun buildSceneParams(
        agentId: String,
        story: HintStoryModel?,
        chapter: HintChapterModel?,
        position: Int,
    ): HashMap<String, Any> {
        // Fields are built by hand, and any exception is printed while the partly filled map is
        // returned. A story _type of 2 maps to single and any other to group; without a chapter,
        // chapter_num is "0"; position 3 gives rec_rank "4".
        val param = HashMap<String, Any>()
        try {
            if (AccountManager.getInstance().isLogin) {
                param["is_login"] = "1"
            } else {
                param["is_login"] = "0"
            }
            if (!TextUtils.isEmpty(agentId)) {
                param["script_id"] = agentId
            } else {
                param["script_id"] = ""
            }
            if (story != null) {
                val scriptType = story._type
                if (scriptType != null && scriptType.toInt() == 2) {
                    param["script_type"] = "single"
                } else {
                    param["script_type"] = "group"
                }
                param["industry_category"] = StringUtils.toStringValue(story.classX)
            }
            param["chapter_num"] =
                if (chapter != null) StringUtils.toStringValue(chapter.idx) else "0"
            param["visit_scene"] = "home"
            param["rec_rank"] = (position + 1).toString()
        } catch (error: Exception) {
            error.printStackTrace()
        }
        return param
    }

    // 上报交互事件
    fun reportItemEvent(pid: String?, item: ScriptListItemModel, chatModelType: ChatMode) {
        // The time since the last startResumeTracking is computed inside buildChatEventMap and
        // sent on resumeFlow.
        StatisticsUtil.trackEvent(
            resumeFlow,
            pid,
            null,
            buildChatEventMap(item.agentId, item.story, item.chapter, chatModelType)
        )
    }

    // 构造标准字段Map
    fun buildChatEventMap(
        agentId: String,
        story: HintStoryModel?,
        chapter: HintChapterModel?,
        chatModelType: ChatMode,
    ): HashMap<String, Any> {
        // Duration counts from resumeTime; for example, resumed at 5,000 ms and reported at 8,500
        // ms gives 3,500. rec_rank comes from the bound page, not from the item passed in.
        val endTime = System.currentTimeMillis()
        val duration = endTime - resumeTime
        val event = HashMap<String, Any>()
        event["duration"] = duration
        event["starttime"] = resumeTime
        event["endtime"] = endTime
        try {
            if (AccountManager.getInstance().isLogin) {
                event["is_login"] = "1"
            } else {
                event["is_login"] = "0"
            }
            if (!TextUtils.isEmpty(agentId)) {
                event["script_id"] = agentId
            } else {
                event["script_id"] = ""
            }
            if (story != null) {
                val scriptType = story._type
                if (scriptType != null && scriptType.toInt() == 2) {
                    event["script_type"] = "single"
                } else {
                    event["script_type"] = "group"
                }
                event["industry_category"] = StringUtils.toStringValue(story.classX)
            }
            if (ChatMode.TYPE_TALK == chatModelType) {
                event["script_mode"] = "chat"
            } else {
                event["script_mode"] = "immerse"
            }
            event["chapter_num"] =
                if (chapter != null) StringUtils.toStringValue(chapter.idx) else "0"
            event["visit_scene"] = "home"
            val rank: Any = if (null == homeBottomView.scriptView?.cIndex) "1" else homeBottomView.scriptView!!.cIndex + 1
            event["rec_rank"] = StringUtils.toStringValue(rank)
        } catch (error: Exception) {
            error.printStackTrace()
        }
        return event
    }

    // 青少年模式-退出模式按钮
    private fun initExitTeenMode(activity: BaseFragActivity) {
        // The button starts hidden. Tapping it opens the password check for leaving teen mode and
        // reports the current page.
        exitTeenModeView = findViewById(R.id.ivExitTeenMode) as ImageView?
        exitTeenModeView!!.visibility = View.GONE
        exitTeenModeView!!.setOnClickListener { view ->
            // 拉起校验页面进行退出校验
            TeenModeSetPwdActivity.startEnterPwd(activity) {}
            val itemModel: ScriptListItemModel = homePageAdapter!!.dataList[viewPager.currentItem]
            StatisticsUtil.track(
                "aitheatre_chat",
                "teen_mode_exit",
                buildSceneParams(itemModel.agentId, itemModel.story, itemModel.chapter, viewPager.currentItem)
            )
        }
    }

    // 显示是否退出青少年模式按钮
    fun setTeenModeExitVisible(show: Boolean) {
        // Returns without effect when the button is absent. In teen mode the feed reloads, and
        // when show is false a tip anchored on the button appears.
        val view = exitTeenModeView ?: return
        view.visibility = if (show) View.GONE else View.VISIBLE
        if (TeenModeManager.isTeenMode()) {
            homePresenter.loadData()
            if (!show) {
                TipPopView()
                    .show(
                        exitTeenModeView,
                        "点击退出青少年模式",
                        3000,
                        3000
                    )
            }
        }
    }

    companion object
}
