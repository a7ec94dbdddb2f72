/*
 * Runs a two-page message tab: a ViewPager with a history list at page 0 and a like list at page
 * 1, kept in step with a SelectTabView whose keys are "history" and "like". initFragment registers
 * on the event bus and builds the views, and onFragmentDestroy unregisters. Bus events either
 * reload a page at once or only set a dirty flag. A throttled refresh on resume reloads the
 * current page when its flag is set and reports page and tab exposure, and picking a tab clears
 * both flags.
 */
package com.baidu.newbridge.modules.main.msg

import android.view.View
import androidx.core.view.get
import androidx.viewpager.widget.ViewPager
import com.baidu.crm.customui.tab.SelectTabView
import com.baidu.newbridge.BaseFragment
import com.baidu.newbridge.DensityUtil
import com.baidu.newbridge.EventBusHelper
import com.baidu.newbridge.StatisticsUtil
import com.baidu.newbridge.StringUtils
import com.baidu.newbridge.Subscribe
import com.baidu.newbridge.activity.BaseFragActivity
import com.baidu.newbridge.modules.main.main.event.RefreshHistoryEvent
import com.baidu.newbridge.modules.main.main.event.RefreshLikeEvent
import com.baidu.newbridge.modules.main.main.event.RefreshUnReadCountEvent
import com.baidu.newbridge.modules.main.main.event.RefreshUnreadMsgEvent
import com.baidu.newbridge.modules.main.main.mine.adapter.MineTabPageAdapter
import com.baidu.newbridge.modules.main.main.mine.fragment.HistoryListView
import com.baidu.newbridge.modules.main.main.mine.fragment.LikeListView
import com.baidu.newbridge.modules.main.main.mine.fragment.MineBaseView
import com.baidu.newbridge.modules.main.main.view.MainBottomTabView
import com.baidu.newbridge.utils.life.AppLifeEvent
import com.baidu.yuexia.R
import org.greenrobot.eventbus.ThreadMode
import java.util.ArrayList
import java.util.HashMap

/**
 * 消息-主fragment
 */
class MsgFragment : BaseFragment() {

    lateinit var tabView: SelectTabView

    private lateinit var viewPager: ViewPager

    private var historyListView: HistoryListView? = null
    private var likeListView: LikeListView? = null

    private var tabAdapter: MineTabPageAdapter? = null

    /**
     * Time in milliseconds of the last refresh that passed the throttle; starting at 0 lets the
     * first resume through.
     */
    private var lastRefreshTime: Long = 0L

    /**
     * Set by bus events or by going to background; cleared when the throttled refresh reloads the
     * matching page, or when any tab is selected.
     */
    private var historyDirty: Boolean = false
    private var likeDirty: Boolean = false

    /**
     * False until onTabVisible has run once, so the first hidden callback does not trigger a
     * reload.
     */
    private var firstResumed: Boolean = false

    override fun getTabIcon(): Int {
        return R.drawable.select_main_msg_btn
    }

    override fun getTabTitle(): String {
        return "消息"
    }

    override fun getTabTextColor(): Int {
        return R.color.selector_my_bottom_text
    }

    override fun isTabEnabled(): Boolean {
        return true
    }

    override fun isTabSelectable(): Boolean {
        return true
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_main_msg
    }

    override fun initData() {

    }

    override fun initFragment(baseFragActivity: BaseFragActivity) {
        EventBusHelper.getDefault().register(this)
        // Top padding equals the status bar height and bottom padding equals the bottom tab bar
        // height, keeping content out from under both.
        getView<View>(R.id.msgLayout).setPadding(0, DensityUtil.getStatusBarHeight(baseFragActivity), 0, MainBottomTabView.getMainBottomTabHeight())
        initViews()
    }

    /**
     * Single subscriber for every event type, dispatched by type check; an unread-message event
     * reloads page 0 at once, but with no pages attached it falls through to the checks below.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiver(any: Any?) {
        // 未读消息数
        val isReceiveMsgCount = any is RefreshUnreadMsgEvent
        if (isReceiveMsgCount) {
            if (viewPager.childCount > 0) {
                (viewPager[0] as MineBaseView).getData()
                return
            }
        }
        if (any is RefreshHistoryEvent) {
            historyDirty = true
            return
        } else if (any is RefreshLikeEvent) {
            likeDirty = true
            return
        } else if (any is AppLifeEvent) {
            // Moving to background marks only the page being shown as dirty, so it reloads on the
            // next throttled resume.
            if (!any.isForeGround) {
                if (viewPager.currentItem == 0) {
                    historyDirty = true
                } else {
                    likeDirty = true
                }
            }
            return
        }
        if (any !is RefreshUnReadCountEvent) {
            return
        }
        // Acts only when both pages are attached and readCount is positive; viewType 0 reloads
        // page 1, any other viewType reloads page 0. Example: viewType 0 with readCount 3 reloads
        // the like list.
        if (viewPager.childCount == 2 && any.readCount > 0) {
            var view = viewPager[0] as MineBaseView
            if (any.viewType == 0) {
                view = viewPager[1] as MineBaseView
            }
            view.getData()
        }
    }

    override fun onFragmentDestroy() {
        super.onFragmentDestroy()
        EventBusHelper.getDefault().unregister(this)
    }

    /**
     * 初始化视图
     */
    private fun initViews() {
        if (StringUtils.isEquals(getStringParam("tab"), "1")) {
            currentTab = "like"
        }
        tabView = getView(R.id.msgTabView)
        viewPager = getView(R.id.viewPagerMsg)
        // ViewPager raises limits below 1 to its default of 1, which with two pages keeps both
        // attached.
        viewPager.offscreenPageLimit = -1
        // Any key other than "like" maps to page 0; the target page reloads if attached, so both
        // dirty flags are cleared afterwards.
        tabView.setOnTabSelectListener {
            selectedTab = it
            if ("like" == it) {
                viewPager.setCurrentItem(1, true)
                if (viewPager.childCount > 1) {
                    (viewPager[1] as MineBaseView).getData()
                }
                StatisticsUtil.onEventClick("message_tab", "my_tab_name", buildTabParams(1))
            } else {
                viewPager.setCurrentItem(0, true)
                if (viewPager.childCount > 0) {
                    (viewPager[0] as MineBaseView).getData()
                }
                StatisticsUtil.onEventClick("message_tab", "my_tab_name", buildTabParams(0))
            }
            likeDirty = false
            historyDirty = false
        }
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            // Swiping keeps the tab strip in step: position 1 is "like", any other position is
            // "history".
            override fun onPageSelected(position: Int) {
                if (position == 1) {
                    tabView.selectTab("like", false)
                } else {
                    tabView.selectTab("history", false)
                }
            }
        })
        // Tab order must match page order in views: history at index 0, like at index 1.
        tabView.addTab("history", "聊过")
        tabView.addTab("like", "赞过")
        val views = ArrayList<View>()
        historyListView = HistoryListView(mActivity)
        views.add(historyListView!!)
        likeListView = LikeListView(mActivity)
        views.add(likeListView!!)
        tabAdapter = MineTabPageAdapter(views)
        viewPager.setAdapter(tabAdapter)
        // Selected after the adapter is set, so the chosen page exists.
        tabView.selectTab(currentTab, false)
        tabView.setTabStyle(R.color.color_square_tab, R.drawable.bg_mine_tab_line)
        tabView.layoutTabs(14, 14, 28, 2, 36)
    }

    override fun onTabVisibleChanged(activity: BaseFragActivity?, isVisibleToUser: Boolean?) {
        onTabVisible(activity, isVisibleToUser!!)
    }

    override fun onFragmentPause() {
        super.onFragmentPause()
        trackPageEnd("message_tab", null)
    }

    override fun onFragmentResume() {
        super.onFragmentResume()
        refreshCurrentPageThrottled()
    }

    /**
     * tab可见
     * @param activity activity
     * @param isVisibleToUser 是否可见
     */
    fun onTabVisible(activity: BaseFragActivity?, isVisibleToUser: Boolean) {
        super.onTabVisibleChanged(activity, isVisibleToUser)
        activity?.setStatusBarLightMode(true)
        activity?.setStatusBarColor(R.color.white)
        // When shown, tab param "1" or "0" forces like or history; other values keep the
        // selection. When hidden after the first call, the current page reloads.
        if (isVisibleToUser) {
            val tabParam = getStringParam("tab")
            if (StringUtils.isEquals(tabParam, "1")) {
                tabView.selectTab("like", false)
            } else if (StringUtils.isEquals(tabParam, "0")) {
                tabView.selectTab("history", false)
            }
        } else if (firstResumed) {
            refreshCurrentPage()
        }
        firstResumed = true
    }

    /**
     * Indexes pager children by currentItem, which relies on child order matching page order.
     */
    private fun refreshCurrentPage() {
        if (viewPager.childCount > 0) {
            val current = viewPager.currentItem
            (viewPager[current] as MineBaseView).getData()
        }
    }

    private fun refreshCurrentPageThrottled() {
        val now = System.currentTimeMillis()
        // Passes only when more than 250 ms have elapsed. Example: last pass at 900, resume at
        // 1000 gives 100, so nothing runs, dirty flags stay set and lastRefreshTime is unchanged.
        if (now - lastRefreshTime > 250L) {
            if (viewPager.childCount > 0) {
                val current = viewPager.currentItem
                val view = viewPager[current] as MineBaseView
                if (current == 0 && historyDirty) {
                    historyDirty = false
                    view.getData()
                } else if (current == 1 && likeDirty) {
                    likeDirty = false
                    view.getData()
                }
                // Page exposure names the current page; with no pages it reports page 0.
                StatisticsUtil.onPageShow("message_tab", buildTabParams(current))
            } else {
                StatisticsUtil.onPageShow("message_tab", buildTabParams(0))
            }
            // Exposure for both tabs is reported on every pass.
            StatisticsUtil.onEventShow("message_tab", "my_tab_name", buildTabParams(0))
            StatisticsUtil.onEventShow("message_tab", "my_tab_name", buildTabParams(1))
            lastRefreshTime = now
        }
    }

    /**
     * Position 1 maps to "like"; every other position, including 0, maps to "chat".
     */
    private fun buildTabParams(position: Int): HashMap<String, Any> {
        val params = HashMap<String, Any>()
        if (1 == position) {
            params["my_tab_disp"] = "like"
        } else {
            params["my_tab_disp"] = "chat"
        }
        return params
    }

    /**
     * Forwards the reselect to the current page's view from the adapter's list; any exception,
     * such as an index out of range, is printed and swallowed.
     */
    override fun onTabReselect() {
        super.onTabReselect()
        try {
            val pos = viewPager.currentItem
            if (tabAdapter != null && tabAdapter!!.getViews() != null) {
                val view = tabAdapter!!.getViews().get(pos)
                if (view is MineBaseView) {
                    view.onReselect()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Shared by all instances: currentTab sets the initial selection, and selectedTab is written
     * only by the tab listener.
     */
    companion object {
        var currentTab: String = "history"
        var selectedTab: String = "history"
            private set
    }
}
