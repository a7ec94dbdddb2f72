/*
 * The "mine" tab of the main screen shows the user's avatar and nickname in a collapsing header,
 * above a two-page pager of history and like lists that a tab strip switches between. initView
 * must run before the lifecycle callbacks. It registers with the event bus, binds the views and
 * builds the strip and pager, and the lateinit viewPager used later depends on it. App bar
 * scrolling feeds updateTitleAlpha to fade the title. Resume, tab selection and unread-message
 * events ask a page view to reload through getData, and resume, pause and tab clicks log
 * statistics with parameters from buildTabParams.
 */
package com.baidu.newbridge.modules.main.main.mine

import android.animation.ObjectAnimator
import android.app.Activity
import android.net.Uri
import android.text.TextUtils
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.get
import androidx.viewpager.widget.ViewPager

import com.baidu.crm.customui.imageview.CornerImageViewV2
import com.baidu.crm.customui.tab.SelectTabView
import com.baidu.newbridge.activity.BaseFragActivity
import com.baidu.newbridge.modules.main.MainFastActivity
import com.baidu.newbridge.modules.main.main.event.RefreshUnreadMsgEvent
import com.baidu.newbridge.modules.main.main.mine.adapter.MineTabPageAdapter
import com.baidu.newbridge.modules.main.main.mine.fragment.HistoryListView
import com.baidu.newbridge.modules.main.main.mine.fragment.LikeListView
import com.baidu.newbridge.modules.main.main.mine.fragment.MineBaseView
import com.baidu.newbridge.modules.main.main.view.MainBottomTabView
import com.baidu.newbridge.utils.user.AccountInfo
import com.baidu.newbridge.AccountManager
import com.baidu.tts.DataCallback
import com.baidu.newbridge.EventBusHelper as EventCenter
import com.baidu.tts.MainTabView
import com.baidu.newbridge.Subscribe as OnEvent
import com.baidu.newbridge.RouteRequest as RouteModel
import com.baidu.newbridge.ActivityLauncher as Router
import com.baidu.newbridge.DensityUtil2 as ScreenUtil
import com.baidu.newbridge.TeenModeManager
import com.baidu.newbridge.StatisticsUtil as TrackUtils
import com.baidu.yuexia.R
import com.google.android.material.appbar.AppBarLayout

import java.util.HashMap

import kotlin.math.abs

import org.greenrobot.eventbus.ThreadMode

class MineFragmentView : MainTabView() {
    private var headImage: CornerImageViewV2? = null
    private var nickNameView: TextView? = null
    private var nickName2View: TextView? = null
    private var appBarLayout: AppBarLayout? = null
    private var titleLayout: ConstraintLayout? = null
    private var titleLayoutBg: View? = null
    private var headerLayout: LinearLayout? = null
    /**
     * Records whether the nickname fade-in has run, so each fade animation starts only once per
     * threshold crossing instead of on every scroll offset.
     */
    private var titleShown = false
    private var rootView: ConstraintLayout? = null

    /**
     * Assigned in initTabAndPager; touching it before initView has run throws because it is
     * lateinit.
     */
    lateinit var tabView: SelectTabView
    private lateinit var viewPager: ViewPager
    private var historyView: HistoryListView? = null
    private var likeView: LikeListView? = null
    private var tabAdapter: MineTabPageAdapter? = null
    /**
     * Milliseconds of the previous onResume; starting at 0 means the first resume always passes
     * the 250 ms check.
     */
    private var lastResumeTime = 0L

    override fun getLayoutId(): Int = R.layout.fragmnet_mine

    override fun initData() {}

    override fun getTabTitle(): String = "我的"

    override fun getTabIconRes(): Int = R.drawable.select_main_mine_btn

    override fun getTabTextColorRes(): Int = R.color.selector_my_bottom_text

    override fun isTabVisible(): Boolean = true

    override fun isTabEnabled(): Boolean = true

    override fun initView(activity: BaseFragActivity?) {
        // Paired with the unregister in onDestroy; without it onReceiver never gets
        // RefreshUnreadMsgEvent.
        EventCenter.getDefault().register(this)
        rootView = findViewById(R.id.root_view) as ConstraintLayout?
        headImage = findViewById(R.id.headIv) as CornerImageViewV2?
        nickNameView = findViewById(R.id.nickNameTv) as TextView?
        nickName2View = findViewById(R.id.nickName2Tv) as TextView?
        appBarLayout = findViewById(R.id.appBarLayout) as AppBarLayout?
        titleLayout = findViewById(R.id.titleLayout) as ConstraintLayout?
        titleLayoutBg = findViewById(R.id.titleLayoutBg)
        headerLayout = findViewById(R.id.header) as LinearLayout?

        headImage?.setCorner(ScreenUtil.dp2px(100f))
        headImage?.setBorder(R.color._1a000000, 2)
        // The nickname in the title starts hidden and only fades in once the header is nearly
        // collapsed.
        nickNameView?.alpha = 0f

        initTabAndPager()

        appBarLayout?.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { _, i ->
            val offset = i.toFloat()
            val alphaThreshold = ScreenUtil.dp2px(109f).toFloat()
            // The header's measured height minus the threshold is the scroll distance that maps to
            // a full fade. For a 400 px header and a 300 px threshold, the distance is 100 px.
            val height = headerLayout!!.measuredHeight - alphaThreshold
            // The offset is zero or negative while collapsing, so abs makes the ratio positive.
            // With the 100 px example, an offset of -95 gives 0.95, which is enough to show the
            // title.
            val scale = abs(offset / height)
            updateTitleAlpha(scale)
        })
        (findViewById(R.id.settingIv) as ImageView).setOnClickListener {
            val intent = RouteModel("set")
            Router.startForResult(mActivity, intent) { resultCode, data ->
                if (resultCode == 10) {
                    val mainActivity = mActivity as MainFastActivity
                    val tabManager = mainActivity.getMainTabManager()
                    tabManager?.switchTab("home")
                }
            }
        }

        (findViewById(R.id.searchIv) as ImageView).setOnClickListener {
            Router.start(mActivity, "square")
            TrackUtils.logClick("my_tab", "search")
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventCenter.getDefault().unregister(this)
    }

    override fun onStart() {
        super.onStart()
        checkTeenMode()
    }

    override fun onResume() {
        super.onResume()
        val now = System.currentTimeMillis()
        val minInterval = 250L
        val delta = now - lastResumeTime
        // Skip reloading and logging when resumed again within a short interval
        if (delta > minInterval) {
            // The pager page is looked up by child index. With no attached children yet, both the
            // reload and the page-view log are skipped.
            if (viewPager.childCount > 0) {
                val index = viewPager.currentItem
                val view = viewPager.get(index) as MineBaseView
                view.getData()
                TrackUtils.logPageView("my_tab", buildTabParams(index))
            }
            // These exposure logs cover the search button and both tab names on every resume that
            // passes the interval check, whichever page is showing.
            TrackUtils.logShow("my_tab", "search")
            TrackUtils.logShowParams("my_tab", "my_tab_name", buildTabParams(0))
            TrackUtils.logShowParams("my_tab", "my_tab_name", buildTabParams(1))
        }

        // This is updated even when a resume is skipped. Resumes at 1000 and 1100 ms give a delta
        // of 100, so the second is skipped and the next check is measured from 1100.
        lastResumeTime = now
    }

    override fun onPause() {
        super.onPause()
        logPage("my_tab", null)
    }

    override fun onTabShow(activity: BaseFragActivity?) {
        super.onTabShow(activity)
        activity?.setLightStatusBar(true)
        activity?.setStatusBarBgColor(R.color.white)
        loadUserInfo()
        // Pads the root bottom by the bottom tab bar height so the content ends above that bar.
        setBottomPadding(MainBottomTabView.getTabHeight())
    }

    override fun onTabReselected() {
        super.onTabReselected()
        try {
            val index = viewPager.currentItem

            // Uses the adapter's view list rather than the pager's children; a view that is not a
            // MineBaseView just ends the method. Exceptions such as an out-of-range index are
            // printed and swallowed.
            val view = (tabAdapter?.getViews()?.get(index) as? MineBaseView) ?: return
            view.refresh()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @OnEvent(threadMode = ThreadMode.MAIN)
    fun onReceiver(o: Any?) {
        when (o) {
            is RefreshUnreadMsgEvent -> {
                // An unread-message refresh always reloads page 0, the history list, whichever
                // page is current.
                if (viewPager.childCount > 0) {
                    val zeroIndex = 0
                    val view = viewPager.get(zeroIndex) as MineBaseView
                    view.getData()
                }
            }
        }
    }


    private fun checkTeenMode() {
        val teenModeMap = HashMap<String, Any>()
        // The same map, with is_login fixed to "1", goes with each of the three teen-mode
        // callbacks; each callback logs a different event name.
        teenModeMap["is_login"] = "1"
        TeenModeManager.showTeenModeDialog(
            mActivity as Activity,
            {
                TrackUtils.logShowParams("my_tab", "teen_mode_notice", teenModeMap)
            },
            {
                TrackUtils.logClickParams("my_tab", "teen_mode_on", teenModeMap)
            },
            {
                TrackUtils.logClickParams("my_tab", "teen_mode_know", teenModeMap)
            }
        )
    }

    private fun initTabAndPager() {
        tabView = findViewById(R.id.tabView) as SelectTabView
        viewPager = findViewById(R.id.viewPager) as ViewPager
        viewPager.offscreenPageLimit = -1  //设置缓存
        tabView.setOnTabSelectListener { onTabSelected(it) }
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                // Position 1 selects "like" and any other position selects "history", so this
                // mapping must match the order views are added to the list below.
                if (position == 1) tabView.selectItem("like") else tabView.selectItem("history")
            }
        })
        // These keys are what onTabSelected compares against and what selectedTab must hold.
        tabView.addItem("history", "聊过")
        tabView.addItem("like", "赞过")

        val views = mutableListOf<View>()
        historyView = HistoryListView(mActivity)
        views.add(historyView!!)
        likeView = LikeListView(mActivity)
        views.add(likeView!!)
        tabAdapter = MineTabPageAdapter(views)
        viewPager.adapter = tabAdapter

        // The initial tab comes from the companion's selectedTab, which is shared by every
        // instance in the process and defaults to "history".
        tabView.selectItem(selectedTab)

        tabView.setTabStyle(R.color.color_square_tab, R.drawable.bg_mine_tab_line)
        tabView.setTabSize(14, 14, 28, 2, 26)

    }

    private fun onTabSelected(tab: String) {
        // Any key other than "like" falls through to page 0.
        val currentIsLike = "like" == tab
        if (currentIsLike) {
            viewPager.setCurrentItem(1, true)
            // Page 1 is reloaded only when at least two children are attached; otherwise only the
            // page switch and click log happen.
            if (viewPager.childCount > 1) {
                val index = 1
                val view = viewPager.get(index) as MineBaseView
                view.getData()
            }
            TrackUtils.logClickParams("my_tab", "my_tab_name", buildTabParams(1))
        } else {
            viewPager.setCurrentItem(0, true)
            if (viewPager.childCount > 0) {
                val index = 0
                val view = viewPager.get(index) as MineBaseView
                view.getData()
            }
            TrackUtils.logClickParams("my_tab", "my_tab_name", buildTabParams(0))
        }
    }

    private fun buildTabParams(index: Int): HashMap<String, Any> {
        val map = HashMap<String, Any>()
        // Index 1 is logged as "like" and every other index as "chat", even though page 0's tab
        // key is "history".
        if (1 == index) {
            map["my_tab_disp"] = "like"
        } else {
            map["my_tab_disp"] = "chat"
        }
        return map
    }


    private fun setBottomPadding(pad: Int) {
        rootView?.setPadding(0, 0, 0, pad)
    }


    private fun updateTitleAlpha(scale: Float) {
        // Showing needs a scale of at least 0.95, while hiding needs one below 0.9. A scale of
        // 0.92 after showing keeps the title visible, so jitter near one threshold does not
        // restart the animations.
        if (scale >= 0.95 && !titleShown) {
            val animator = ObjectAnimator.ofFloat(nickNameView, "alpha", 0F, 1F)
            animator.duration = 160L
            animator.interpolator = DecelerateInterpolator()
            animator.start()
            titleShown = true
        } else if (titleShown && scale < 0.9) {
            val animator = ObjectAnimator.ofFloat(nickNameView, "alpha", 1F, 0F)
            animator.duration = 160L
            animator.interpolator = AccelerateInterpolator()
            animator.start()
            titleShown = false
        }
        // The background alpha follows the scale directly, clamped at 1. A scale of 0.5 gives a
        // half-opaque title background, and anything past full collapse stays opaque.
        val alpha = if (scale > 1.0f) 1.0f else scale
        titleLayoutBg!!.alpha = alpha
    }

    private fun loadUserInfo() {
        try {
            // When the user is not logged in, nothing is requested and the head image and names
            // keep their current content. Exceptions are printed and swallowed.
            if (AccountManager.getInstance().isLogin()) {
                AccountManager.getInstance().getAccountInfo(object : DataCallback<AccountInfo>() {
                    override fun onSuccess(accountInfo: AccountInfo) {
                        if (TextUtils.isEmpty(accountInfo.userIcon)) {
                            val packageName = headImage?.context?.packageName
                            val uri = Uri.parse("res://" + packageName + "/" + R.drawable.user_head_default)
                            headImage?.setImageURI(uri)
                        } else {
                            headImage?.setImageURI(Uri.parse(accountInfo.userIcon))
                        }
                        // Both the collapsing title and the header name show the same display
                        // name.
                        nickNameView?.text = accountInfo.displayName
                        nickName2View?.text = accountInfo.displayName
                    }
                })
            }
        } catch (error: Exception) {
            error.printStackTrace()
        }
    }

    companion object {
        /**
         * Nothing in this class writes this value; initTabAndPager reads it once to pick the
         * starting tab.
         */
        var selectedTab: String = "history"
    }
}
