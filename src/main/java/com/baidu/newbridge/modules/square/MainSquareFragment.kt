/*
 * Hosts a main-screen page made of a search bar, a scrollable category tab strip and a ViewPager2
 * with one fragment per category, all fed by a SearchPresenter. The presenter delivers models
 * through onSuccess and onLoadFailed. onSuccess marks each model class in modelLoaded and builds
 * the tabs and pages from the tab list, and showContentIfLoaded reveals the pager once the needed
 * set has arrived. The tab strip and the pager follow each other in both directions, with tabList
 * as the shared index. Statistics are sent for tab exposure, tab selection, page show and page
 * pause, each with the category name and its one-based position.
 */
package com.baidu.newbridge.modules.square

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.baidu.crm.customui.loading.PageLoadingView
import com.baidu.crm.customui.tab.SelectTabView
import com.baidu.newbridge.AccountManager
import com.baidu.newbridge.BaseFragment
import com.baidu.newbridge.CollectionUtil
import com.baidu.newbridge.DensityUtil2
import com.baidu.newbridge.PageView
import com.baidu.newbridge.QrCodeNavigator
import com.baidu.newbridge.RouteRequest
import com.baidu.newbridge.SearchPresenter
import com.baidu.newbridge.StatisticsUtil
import com.baidu.newbridge.ActivityLauncher
import com.baidu.newbridge.activity.BaseFragActivity
import com.baidu.newbridge.modules.main.main.view.MainBottomTabView
import com.baidu.newbridge.modules.square.adapter.SquareViewPagerAdapter
import com.baidu.newbridge.modules.square.fragement.SquareFragment
import com.baidu.newbridge.modules.square.fragement.SquareHotTabFragment
import com.baidu.newbridge.modules.square.model.SquareListModel
import com.baidu.newbridge.modules.square.model.SquareSearchSuggestModel
import com.baidu.newbridge.modules.square.model.SquareTabListModel
import com.baidu.newbridge.modules.square.model.tab.SquareHotTabData
import com.baidu.yuexia.R
import java.util.HashMap
import java.util.LinkedHashMap
import kotlin.reflect.KClass

class MainSquareFragment : BaseFragment(), PageView {
    /**
     * Tabs whose exposure has already been reported. Entries are only added, so each tab is
     * reported at most once while this fragment exists.
     */
    private var reportedTabs: MutableMap<String, Boolean> = LinkedHashMap()
    private var adapter: SquareViewPagerAdapter? = null
    private var initialTab: String? = null
    private var viewBg: View? = null

    /**
     * Load state per model class: true after a success and false after onLoadFailed for that
     * class.
     */
    private val modelLoaded = mutableMapOf<KClass<*>, Boolean>()
    /**
     * Shows the pager only when the tab list and the search suggestion have both loaded, plus at
     * least one of the list model or the hot tab data.
     */
    private fun showContentIfLoaded() {
        val allLoaded = (
                modelLoaded[SquareTabListModel::class] == true &&
                        modelLoaded[SquareSearchSuggestModel::class] == true &&
                        (modelLoaded[SquareListModel::class] == true ||
                                modelLoaded[SquareHotTabData::class] == true)
                )
        // showLoading here hides pageLoadingView, so the loading view gives way to the pager.
        if (allLoaded) {
            showLoading()
            viewPager.visibility = View.VISIBLE
        }
    }

    companion object {
        /**
         * Width in dp kept free at the right screen edge. A tab whose left edge falls inside this
         * strip does not count as exposed.
         */
        private val TAB_LOW_WIDTH = 30f
    }


    private lateinit var pageLoadingView: PageLoadingView
    private lateinit var searchSuggestTv: TextView
    private lateinit var tabView: SelectTabView
    private lateinit var viewPager: ViewPager2
    private lateinit var presenter: SearchPresenter
    private var tabList: List<String>? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_main_square
    }

    override fun getTabIconRes(): Int {
        return R.drawable.select_main_square_btn
    }

    override fun getTabTextColorRes(): Int {
        return R.color.selector_my_bottom_text
    }

    override fun getTitle(): String {
        return "发现"
    }

    override fun isToolbarVisible(): Boolean {
        return false
    }

    override fun isTabBarVisible(): Boolean {
        return true
    }


    /**
     * Wires the views, the tab and pager listeners, and the search and scan entry points. Data is
     * loaded separately through the presenter.
     */
    override fun initViews(baseFragActivity: BaseFragActivity) {

        // Optional name of the tab to open first. bindTabs uses it once the tab list arrives.
        initialTab = getStringParam("tab")

        presenter = SearchPresenter(this)
        pageLoadingView = findView(R.id.squarePageLoading)
        searchSuggestTv = findView(R.id.searchSuggestTv)
        tabView = findView(R.id.tabView)
        tabView.setCanScroll(true)
        viewBg = findView(R.id.viewBg)

        viewPager = findView(R.id.viewPagerSquare)
        // ViewPager2 holds its pages in an internal RecyclerView as its first child. The
        // overscroll glow is turned off on that view.
        val recyclerView = viewPager.getChildAt(0)
        if (recyclerView is RecyclerView) {
            recyclerView.overScrollMode = View.OVER_SCROLL_NEVER
            recyclerView.setHasFixedSize(true)
        }

        // Starts with the default page limit. bindTabs raises it to the tab count once the pages
        // exist.
        viewPager.offscreenPageLimit = ViewPager2.OFFSCREEN_PAGE_LIMIT_DEFAULT
        adapter = SquareViewPagerAdapter(baseFragActivity)
        viewPager.adapter = adapter
        // Tapping a tab moves the pager to that tab's index in tabList. The fallback 0 applies
        // only while tabList is still null.
        tabView.setOnTabSelectListener { tab ->
            viewPager.setCurrentItem(tabList?.indexOf(tab) ?: 0, true)
        }

        // Bottom padding equal to the main bottom tab bar's height keeps page content from sitting
        // under that bar.
        viewPager.setPadding(0, 0, 0, MainBottomTabView.getMainBottomTabHeight())
        pageLoadingView.setOnErrorViewClickListener {
            reloadData()
        }
        // Any scroll of the tab strip can bring new tabs on screen, so exposure is checked again.
        tabView.setOnTabScrollChangeListener { _, _, _, _, _ ->
            scheduleTabReport()
        }
        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels)
                // While swiping between the first and second page, the background fades by the
                // swipe fraction. Once the second page settles at offset 0, it is set to the end
                // colour directly.
                if (position == 0) {
                    viewBg?.let { view ->
                        val color = blendBackgroundColor(positionOffset)
                        view.setBackgroundColor(color)
                    }
                    try {
                        val fragments = adapter?.getFragments()
                        SquareFragment()
                        // the result of this check is not used
                        if (fragments?.size!! > 1 && fragments[1] is SquareFragment) {
                        }
                    } catch (e: Exception) {
                    }
                } else if (position == 1) {
                    if (positionOffset == 0f) {
                        viewBg?.let { view ->
                            view.setBackgroundColor(getViewContext().getColor(R.color._f5f6f9))
                        }
                    }
                }
            }

            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // Guards against a page callback that arrives before the tabs are bound or with a
                // position beyond the list.
                if (CollectionUtil.isEmpty(tabList) || tabList?.size!! <= position) {
                    return
                }
                val tab = tabList!![position]
                // When the tab view already reports this tab as selected, the method stops here,
                // so the tab is not re-selected and no click statistic is sent.
                if (TextUtils.equals(tabView.getSelectTab(), tab)) {
                    return
                }
                tabView.selectTab(tab, false)
                scheduleTabReport()

                // Order is one-based, so the third tab is reported as "3".
                StatisticsUtil.onClickWithParams("square", "category_tab_name", createTabParams(tab, ((tabList?.indexOf(tab) ?: 0) + 1).toString()))
            }
        })
        // Opens the search page, passing the currently shown suggestion as the preset word.
        findView<ConstraintLayout>(R.id.searchBgLayout).setOnClickListener {
            val request = RouteRequest("square")
            request.setPage("search")
            request.addParams("presetWord", searchSuggestTv.text.toString())
            ActivityLauncher.start(baseFragActivity, request)
            StatisticsUtil.onClick("square", "search_box")
        }
        findView<ImageView>(R.id.scanIv).setOnClickListener {
            QrCodeNavigator.open(baseFragActivity, "qrCode")
        }
    }

    /**
     * Reports exposure for tabs that are on screen after a 300 ms delay, which lets the tab strip
     * finish scrolling or laying out.
     */
    private fun scheduleTabReport() {
        try {
            if (CollectionUtil.isEmpty(tabList)) {
                return
            }
            // The loop skips tabs already reported and tabs with no view. Failures while posting
            // are caught and only printed.
            tabView.postDelayed({
                val displayWidth = DensityUtil2.getScreenWidth(getViewContext())
                var tab: String
                for ((position, tab2) in tabList!!.withIndex()) {
                    tab = tab2
                    if (reportedTabs.containsKey(tab)) {
                        continue
                    }
                    val view = tabView.findTabByTag(tab) ?: continue
                    val location = IntArray(2)
                    view.getLocationOnScreen(location)
                    // A tab counts as visible when its left edge is left of the screen width minus
                    // 30 dp. For example, at 1080 px width and 30 dp = 90 px, a tab at x = 1000 is
                    // skipped and one at x = 900 is reported.
                    if (displayWidth - DensityUtil2.dip2px(TAB_LOW_WIDTH) > location[0]) {
                        StatisticsUtil.onExposure("square", "category_tab_name", createTabParams(tab, (position + 1).toString()))

                        reportedTabs[tab] = true
                    }
                }
            }, 300)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Builds the statistics map with the category, its order string and a login flag of "1" or
     * "0".
     */
    private fun createTabParams(tab: String, index: String): HashMap<String, Any> {
        val params = HashMap<String, Any>()
        params["script_category"] = tab
        params["script_category_order"] = index
        if (AccountManager.getInstance().isLogin()) {
            params["is_login"] = "1"
        } else {
            params["is_login"] = "0"
        }
        return params
    }

    /**
     * Linearly blends white toward #F5F6F9 by f, first clamped to 0..1.
     */
    fun blendBackgroundColor(f: Float): Int {
        val t = f.coerceIn(0f, 1f)
        val startColor = Color.parseColor("#FFFFFF")
        val endColor = Color.parseColor("#F5F6F9")
        val rColor = Color.red(startColor)
        val gColor = Color.green(startColor)
        val bColor = Color.blue(startColor)

        // Each channel moves from the start toward the end by t, truncated to an int. For t = 0.5,
        // red is 255 + (245 − 255) × 0.5 = 250, green is 250.5, truncated to 250, and blue is 252.
        val r = (rColor + (Color.red(endColor) - rColor) * t).toInt()
        val g = (gColor + (Color.green(endColor) - gColor) * t).toInt()
        val b = (bColor + (Color.blue(endColor) - bColor) * t).toInt()

        return Color.rgb(r, g, b)
    }

    override fun showLoading() {
        pageLoadingView.hide()
    }

    /**
     * Hides the pager and calls hideLoading, which shows the loading indicator, then asks the
     * presenter to load everything again. The error view's click listener calls this.
     */
    override fun reloadData() {
        viewPager.visibility = View.INVISIBLE
        hideLoading()
        presenter.loadData()
    }

    override fun hideLoading() {
        pageLoadingView.showLoading()
    }

    override fun showError(errorMsg: String?) {
        pageLoadingView.showError(errorMsg)
    }

    /**
     * Each model type updates its own part of the page and marks its class loaded. Every call then
     * re-checks whether the pager can be shown.
     */
    override fun onSuccess(data: Any?) {
        if (data is SquareTabListModel) {
            bindTabs(data)

            modelLoaded[SquareTabListModel::class] = true
            // The page-show event names the first tab with order "1".
            if (!CollectionUtil.isEmpty(tabList)) {
                val map = HashMap<String, Any>()
                map["script_category"] = tabList!![0]
                map["script_category_order"] = "1"
                StatisticsUtil.onPageShow("square", map)
            }
        } else if (data is SquareSearchSuggestModel) {
            searchSuggestTv.text = data.getPresetWord()


            modelLoaded[SquareSearchSuggestModel::class] = true
        } else if (data is SquareListModel) {
            // A success is recorded whenever the model is not yet marked loaded, including after
            // an earlier failure.
            if (modelLoaded[SquareListModel::class] != true) {
                modelLoaded[SquareListModel::class] = true
            }
        } else if (data is SquareHotTabData) {
            // Same rule as for the list model above.
            if (modelLoaded[SquareHotTabData::class] != true) {
                modelLoaded[SquareHotTabData::class] = true
            }
        }
        // Runs after every success, so content appears as soon as the last required model arrives,
        // in any order.
        showContentIfLoaded()
    }

    /**
     * Shows the error view and marks this class not loaded, so the pager is not revealed until a
     * later success sets it again.
     */
    override fun onLoadFailed(errorCode: Int, errorMsg: String?, clazz: KClass<*>) {
        showError(errorMsg)
        modelLoaded[clazz] = false
    }

    /**
     * Adds a tab and a page fragment for each name in the list, in list order, so tab index and
     * page index match. Each fragment gets this fragment as its PageView, so its loads report back
     * through onSuccess and onLoadFailed.
     */
    private fun bindTabs(data: SquareTabListModel) {
        tabList = data.getTabList()
        if (CollectionUtil.isEmpty(tabList)) {
            return
        }
        val fragments = mutableListOf<Fragment>()
        for (tabData in tabList!!) {
            // The tab named by this literal gets a SquareHotTabFragment, and every other tab gets
            // a SquareFragment. Both use the same tab margins.
            if (tabData.equals("精选")) {
                tabView.addTabWithMargin(tabData, tabData, 15, 5)
                val fragment = SquareHotTabFragment()
                fragment.setPageView(this)
                fragment.setTabName(tabData)
                fragments.add(fragment)
            } else {
                tabView.addTabWithMargin(tabData, tabData, 15, 5)
                val fragment = SquareFragment()
                fragment.setPageView(this)
                fragment.setTabName(tabData)
                fragments.add(fragment)
            }
        }
        tabView.setTabStyle(R.color.color_square_tab, R.drawable.bg_square_tab_line)
        tabView.layoutTabs(14, 14, 16, 3, 30)
        adapter?.setFragments(fragments)
        adapter?.notifyDataSetChanged()

        // Opens the requested tab if one was given, otherwise the first tab.
        if (TextUtils.isEmpty(initialTab)) {
            viewPager.setCurrentItem(0, true)
        } else {
            viewPager.setCurrentItem(tabList?.indexOf(initialTab) ?: 0, true)
        }
        // Posted so the page limit is raised after the new pages are attached. With it equal to
        // the tab count, all category pages stay alive.
        viewPager.post {
            viewPager.offscreenPageLimit = tabList!!.size
        }
    }

    override fun getViewContext(): Context {
        return mActivity
    }

    /**
     * On pause, tracks the page with the selected tab and its one-based order. If nothing is
     * selected or there are no tabs, the map is sent empty.
     */
    override fun onFragmentPause() {
        super.onFragmentPause()
        try {
            val map = HashMap<String, Any>()
            val selectTab = tabView.getSelectTab()
            if (selectTab != null && !CollectionUtil.isEmpty(tabList)) {
                map["script_category"] = selectTab
                map["script_category_order"] = (tabList!!.indexOf(selectTab) + 1).toString()
            }
            trackPage("square", map)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Sets a light status bar with a white colour on every visibility change, whether the page is
     * becoming visible or hidden.
     */
    override fun onVisibleChanged(activity: BaseFragActivity?, isVisibleToUser: Boolean) {
        super.onVisibleChanged(activity, isVisibleToUser)
        activity?.setStatusBarLightMode(true)
        activity?.setStatusBarColor(R.color.white)
        // On becoming visible, a "tab" parameter jumps the pager to that tab.
        if (isVisibleToUser) {
            val tab = getStringParam("tab")
            if (!TextUtils.isEmpty(tab)) {
                initialTab = tab
                val index = tabList?.indexOf(tab) ?: 0
                viewPager.setCurrentItem(index, true)
            }
        }
        // The presenter refreshes on every visibility change and on each resume.
        presenter.refreshData()
    }

    override fun onFragmentResume() {
        super.onFragmentResume()
        presenter.refreshData()
    }
}
