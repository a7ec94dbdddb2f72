/*
 * Hosts a tab strip bound to a ViewPager2 that holds one SquareFragment per tab, with a search box
 * and a scan button above them. Loaded data comes back through the PageView callbacks, since the
 * presenter holds this activity and each fragment is given it by setPageView. Each result model
 * sets a flag in loadedFlags, and the pager is shown only once the tabs, the search suggestion and
 * either the list or the hot-tab data have arrived. The tab strip and the pager keep each other in
 * sync. Tab exposures are reported once per tab name, after a delayed check of the tab's position
 * on screen.
 */
package com.baidu.newbridge.modules.square.activity

import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager2.widget.ViewPager2
import com.baidu.crm.customui.tab.SelectTabView
import com.baidu.newbridge.AccountManager
import com.baidu.newbridge.ActivityLauncher
import com.baidu.newbridge.CollectionUtil
import com.baidu.newbridge.DensityUtil2
import com.baidu.newbridge.PageView
import com.baidu.newbridge.QrCodeNavigator
import com.baidu.newbridge.RouteRequest
import com.baidu.newbridge.SearchPresenter
import com.baidu.newbridge.StatisticsUtil
import com.baidu.newbridge.activity.common.LoadingBaseActivity
import com.baidu.newbridge.modules.square.adapter.SquareViewPagerAdapter
import com.baidu.newbridge.modules.square.fragement.SquareFragment
import com.baidu.newbridge.modules.square.model.SquareListModel
import com.baidu.newbridge.modules.square.model.SquareSearchSuggestModel
import com.baidu.newbridge.modules.square.model.SquareTabListModel
import com.baidu.newbridge.modules.square.model.tab.SquareHotTabData
import com.baidu.yuexia.R
import kotlin.reflect.KClass

class SquareActivity : LoadingBaseActivity(), PageView {

    private lateinit var backIv: ImageView
    private lateinit var searchSuggestTv: TextView
    private lateinit var tabView: SelectTabView
    private lateinit var viewPager: ViewPager2
    /**
     * Filled by bindTabs; a name's index is its pager position, and index plus one is the order
     * sent to statistics.
     */
    var tabList: List<String>? = null
        private set
    /**
     * Tab requested through the "tab" param, read in initExtraViews and applied in bindTabs once
     * the tab list exists.
     */
    private var tab: String? = null
    private var adapter: SquareViewPagerAdapter? = null
    private val loader = SearchPresenter(this)
    /**
     * Keyed by model class: set true on success and false on error, and read by showIfReady.
     */
    private val loadedFlags = mutableMapOf<KClass<*>, Boolean>()
    /**
     * Tab names already sent as exposures; nothing shown clears it, so each name is reported at
     * most once per activity instance.
     */
    private var reportedTabs = mutableMapOf<String,Boolean>()

    companion object {
    }

    override fun getBackgroundColor() = R.color._f5f6f9

    override fun isImmersive() = true

    override fun getFragmentLayoutId() = R.layout.activity_square

    override fun initExtraViews() {
        setStatusBarLightMode(true)
        hideTitleBar()
        setContentBackground(R.color._f5f6f9)
        tab = getStringParam("tab")
        backIv = findViewById(R.id.backIv)
        searchSuggestTv = findViewById(R.id.searchSuggestTv)
        tabView = findViewById(R.id.tabView)
        tabView?.setCanScroll(true)
        viewPager = findViewById(R.id.viewPagerSquareActivity)
        // Starts at the ViewPager2 default; bindTabs raises it to the tab count once the fragments
        // exist.
        viewPager.offscreenPageLimit = -1
        adapter = SquareViewPagerAdapter(this)
        viewPager.adapter = adapter
        backIv.setOnClickListener {
            onBackPressed()
        }
        // A tap on a tab moves the pager by a smooth scroll to that name's index in tabList.
        tabView.setOnTabSelectListener { tab: String ->
            viewPager.setCurrentItem(tabList?.indexOf(tab) ?: 0, true)
        }
        // Scrolling the strip can bring tabs into view, so every scroll schedules another exposure
        // check.
        tabView.setOnTabScrollChangeListener { view, scrollX, scrollY, oldScrollX, oldScrollY ->
            scheduleExposureReport()
        }
        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                if (!CollectionUtil.isEmpty(tabList)) {
                    val tabName = tabList?.getOrNull(position)
                    tabName?.let {
                        // Skips re-selecting and re-tracking when the strip already shows this
                        // tab; otherwise the order is 1-based, so position 2 is sent as "3".
                        if (!TextUtils.equals(tabView.selectTab, it)) {
                            tabView.selectTab(it, false)
                            scheduleExposureReport()
                            //发送统计
                            StatisticsUtil.trackEventWithParams(
                                "square", "category_tab_name",
                                buildParams(it, ((tabList?.indexOf(
                                    it
                                ) ?: 0) + 1).toString())
                            )
                        }

                    }
                }
            }
        })
        // Opens the search page preset with whatever suggestion text is on display, which is empty
        // until the suggestion has loaded.
        findViewById<ConstraintLayout>(R.id.searchBgLayout).setOnClickListener {
            val request = RouteRequest("square")
            request.setPage("search")
            request.addParams("presetWord", searchSuggestTv.text.toString())
            ActivityLauncher.start(this, request)
            StatisticsUtil.trackEvent("square", "search_box")
        }
        findViewById<ImageView>(R.id.scanIv).setOnClickListener {
            QrCodeNavigator.open(
                this,
                "qrCode"
            )
        }
    }

    /**
     * Hides the pager again and reloads; showIfReady makes it visible once the required flags are
     * true.
     */
    override fun onErrorRetry() {
        viewPager.visibility = View.INVISIBLE
        hideLoading()
        loader.loadData()
    }

    override fun isFullScreenLoading(): Boolean {
        return true
    }

    override fun onBackPressed() {
        super.onBackPressed()
        StatisticsUtil.trackEvent("square", "return")
    }

    override fun onNewIntent(newIntent: Intent?) {
        super.onNewIntent(newIntent)
        // Only a non-empty tab value changes the selection; an empty or missing one keeps the
        // current tab.
        val tab= getStringParam("tab")
        if(!tab.isNullOrEmpty())tabView.selectTab(tab, false)
    }

    override fun onStop() {
        super.onStop()
        // Statistics failures are caught and printed so they cannot interrupt onStop.
        try {
            val params = HashMap<String, Any?>()
            // With no selected tab or an empty tab list the page event is still sent, just with an
            // empty params map.
            tabView?.selectTab?.let { selectTab ->
                if (!CollectionUtil.isEmpty(tabList)) {
                    params["script_category"] = selectTab
                    params["script_category_order"] = (tabList!!.indexOf(selectTab) + 1).toString()
                }
            }
            trackPageWithParams("square", params)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Dispatches on the runtime type of the result. The list branch sets its flag only while it is
     * not already true, and any other type still reaches showIfReady.
     */
    override fun onSuccess(data: Any?) {
        if (data is SquareTabListModel) {
            bindTabs(data)
            loadedFlags[SquareTabListModel::class] = true
            if (!CollectionUtil.isEmpty(tabList)) {
                val params = HashMap<String, Any>()
                // Reports the first tab with order "1" as the initial category, even when the
                // "tab" param selects another page.
                params["script_category"] = tabList!![0]
                params["script_category_order"] = "1"
                StatisticsUtil.trackPageParams("square", params)
            }
        } else if (data is SquareSearchSuggestModel) {
            searchSuggestTv.text = data.presetWord
            loadedFlags[SquareSearchSuggestModel::class] = true
        } else if (data is SquareListModel && loadedFlags[SquareListModel::class] != true) {
            loadedFlags[SquareListModel::class] = true
        } else if (data is SquareHotTabData) {
            loadedFlags[SquareHotTabData::class] = true
        }
        showIfReady()
    }

    /**
     * Shows the loading view with the error text and marks that model unloaded, so showIfReady
     * holds back until it succeeds again.
     */
    override fun onError(type: Int, desc: String?, model: KClass<*>) {
        showLoading(desc)
        loadedFlags[model] = false
    }

    // 分类、搜索提示和列表数据都已加载后才展示内容
    private fun showIfReady() {
        // For example, tabs, suggestion and hot-tab data all loaded while the list is still absent
        // is enough to show the content.
        if (loadedFlags[SquareTabListModel::class] == true &&
            loadedFlags[SquareSearchSuggestModel::class] == true &&
            (loadedFlags[SquareListModel::class] == true
                    || loadedFlags[SquareHotTabData::class] == true)
        ) {
            showContent()
            viewPager.visibility = View.VISIBLE
        }
    }

    /**
     * Adds one tab and one fragment per name in the same order, so adapter page i matches
     * tabList[i].
     */
    private fun bindTabs(tabListModel: SquareTabListModel) {
        tabList = tabListModel.tabList
        if (!CollectionUtil.isEmpty(tabList)) {
            val fragments = mutableListOf<SquareFragment>()
            for (tabName in tabList!!) {
                tabView.addTabWithMargin(tabName, tabName, 15, 5)
                val fragment = SquareFragment()
                fragment.setPageView(this)
                fragment.setTabName(tabName)
                fragments.add(fragment)
            }
            tabView.setTabStyle(R.color.color_square_tab, R.drawable.bg_square_tab_line)
            tabView.layoutTabs(14, 14, 16, 3, 30)
            adapter?.setFragments(fragments)
            adapter?.notifyDataSetChanged()
            if (TextUtils.isEmpty(tab)) {
                viewPager.setCurrentItem(0, true)
            } else {
                // A "tab" param that is not in the list gives indexOf -1, which setCurrentItem
                // clamps to the first page. Not smooth: right after notifyDataSetChanged a smooth
                // scroll that settles before moving is taken for the data change and the pager
                // falls back to page 0.
                viewPager.setCurrentItem(tabList?.indexOf(tab) ?: 0, false)
            }
            // Posted so the limit is raised after this layout pass; a limit equal to the tab count
            // keeps every page's fragment alive.
            viewPager.post {
                viewPager.offscreenPageLimit = tabList!!.size
            }
        }
    }

    /**
     * Statistics params shared by tab clicks and exposures, with is_login sent as "1" or "0".
     */
    private fun buildParams(tabName: String, order: String): HashMap<String, Any> {
        val params = HashMap<String, Any>()
        params["script_category"] = tabName
        params["script_category_order"] = order
        if(AccountManager.getInstance().isLogin()){
            params["is_login"] = "1"
        }else{
            params["is_login"] = "0"
        }
        return params
    }

    /**
     *  添加点击可见部分曝光
     */
    private fun scheduleExposureReport() {
        try {
            if(CollectionUtil.isEmpty(tabList)) return
            // The 300 ms delay lets the layout and scrolling settle before tab positions are
            // measured.
            tabView.postDelayed({
                val screenWidth = DensityUtil2.getScreenWidth(this)
                tabList?.forEachIndexed { index, tab ->
                    if(!reportedTabs.containsKey(tab)){
                        // This local tabView is the single tab's view and shadows the strip field
                        // inside this block.
                        val tabView = tabView.getTabView(tab)
                        tabView?.let {
                            val location = IntArray(2)
                            tabView.getLocationOnScreen(location)
                            // A tab counts as visible when its left edge lies left of the screen
                            // width minus 30dp; for example, on a 1080px screen at density 3 the
                            // threshold is 990px, so a tab at x=980 is reported and one at x=1000
                            // is not.
                            if(screenWidth - DensityUtil2.dp2px(30f) > location[0]){
                                StatisticsUtil.trackExposure(
                                    "square", "category_tab_name",
                                    buildParams(tab, (index + 1).toString())
                                )
                                // Recorded only after a report, so a tab that is off-screen now is
                                // checked again on the next scroll.
                                reportedTabs[tab] = true
                            }
                        }
                    }
                }
            }, 300L)
        }catch (e: Exception){
            e.printStackTrace()
        }
    }
}
