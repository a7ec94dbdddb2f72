/*
 * The "mine" tab: it shows the signed-in user's avatar, name, ID and counters above a works list,
 * and fades a compact title in as the app bar collapses. onViewReady looks up views, registers for
 * EventBus and wires clicks. Each onShow calls loadMineData, which binds the copy saved in
 * ServiceManager and then requests fresh counts that replace it. cachedMineNum is the state shared
 * by binding, visibility changes and events; it stays null until a saved copy or a response
 * arrives, and follow or profile events only patch it in place once it is set.
 */
package com.baidu.newbridge

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.baidu.crm.customui.imageview.CornerImageViewV2
import com.baidu.crm.customui.tab.SelectTabView
import com.baidu.newbridge.activity.BaseFragActivity
import com.baidu.newbridge.modules.main.MainFastActivity
import com.baidu.newbridge.modules.main.main.mine.model.MineNumModel
import com.baidu.newbridge.modules.main.main.mine.view.WorksListView
import com.baidu.newbridge.modules.main.main.view.MainBottomTabView
import com.baidu.newbridge.modules.relation.view.FollowButtonView
import com.baidu.newbridge.modules.ugc.create.event.RefreshDraftListEvent
import com.baidu.yuexia.R
import com.google.android.material.appbar.AppBarLayout
import org.greenrobot.eventbus.ThreadMode
import kotlin.math.abs

/**
 * 个人中心
 */
class MineFragment : BaseFragment() {
    companion object {}

    /**
     * 到底部边距
     */
    private fun setRootBottomPadding(bottom: Int) {
        // Left, top and right padding are reset to zero; onViewReady passes the main bottom tab
        // height, so that much space is reserved at the bottom of the root layout.
        rootView.setPadding(0, 0, 0, bottom)
    }

    private lateinit var tabView: SelectTabView
    private lateinit var worksPageListView: WorksListView

    private lateinit var rootView: ConstraintLayout
    private lateinit var headIv: CornerImageViewV2
    private lateinit var nickNameTv: TextView
    private lateinit var nickName2Tv: TextView
    private lateinit var appBarLayout: AppBarLayout
    private lateinit var titleLayout: ConstraintLayout
    private lateinit var titleLayoutBg: View
    private lateinit var followNumsTv: TextView
    private lateinit var fansNumsTv: TextView
    private lateinit var viewsNumsTv: TextView
    private lateinit var zanNumsTv: TextView
    private lateinit var header: ConstraintLayout
    private lateinit var yidTv: TextView
    private lateinit var copyId: View
    private lateinit var nameStatus: TextView
    private lateinit var nameStatus2: TextView
    private lateinit var editTv: TextView
    private lateinit var viewsNumsLayout: View
    /**
     * Last model bound to the header; null until loadMineData finds a saved copy or a request
     * succeeds.
     */
    private var cachedMineNum: MineNumModel? = null
    private lateinit var mineRequest: MineNumRequest
    private var isResumed: Boolean = false
    override fun getLayoutId(): Int {
        return R.layout.fragment_mine
    }

    override fun onInitEmpty() {

    }

    override fun onViewReady(activity: BaseFragActivity?) {
        // Paired with unregister in onDestroy; events arrive on the main thread through
        // onEventReceiver.
        EventBusHelper.instance().register(this)
        rootView = findViewById(R.id.root_view)
        headIv = findViewById(R.id.headIv)
        nickNameTv = findViewById(R.id.nickNameTv)
        nickName2Tv = findViewById(R.id.nickName2Tv)
        appBarLayout = findViewById(R.id.appBarLayout)
        titleLayout = findViewById(R.id.titleLayout)
        titleLayoutBg = findViewById(R.id.titleLayoutBg)
        followNumsTv = findViewById(R.id.followNumsTv)
        fansNumsTv = findViewById(R.id.fansNumsTv)
        viewsNumsTv = findViewById(R.id.viewsNumsTv)
        viewsNumsLayout = findViewById(R.id.viewsNumLayout)
        zanNumsTv = findViewById(R.id.zanNumsTv)
        header = findViewById(R.id.header)
        yidTv = findViewById(R.id.yidTv)
        copyId = findViewById(R.id.copyId)
        nameStatus = findViewById(R.id.nameStatus)
        nameStatus2 = findViewById(R.id.nameStatus2)
        editTv = findViewById(R.id.editTv)
        // Built with the host activity; every loadMineData call reuses it.
        mineRequest = MineNumRequest(activity)
        initTabView()
        bindWorksList()
        // 50 * 2 = 100dp, converted to pixels for the corner radius.
        headIv.setCorner(DensityUtil2.dip2px(50 * 2f))
        // 增加边框
        headIv.setBorder(R.color._1a000000, 2)
        headIv.setDefaultImg(R.drawable.ic_default_avator)
        // The collapsed-title name and status start hidden; updateTitleAlpha fades them in only
        // when the header is almost fully scrolled away.
        nickNameTv.alpha = 0f
        nameStatus.alpha = 0f
        appBarLayout.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->
            val panHeight = DensityUtil2.dip2px(15 + 38 + 56f)
            // verticalOffset is 0 when expanded and negative while collapsing, so abs gives the
            // scrolled fraction; e.g. header 500px, panHeight 300px, offset -150 gives 0.75, and
            // values past 1 are clamped in updateTitleAlpha.
            updateTitleAlpha(abs(verticalOffset.toFloat() / (header.measuredHeight.toFloat() - panHeight)))
        })
        bindClicks()
        setRootBottomPadding(MainBottomTabView.getMainBottomTabHeight())
    }

    /**
     * 页面显示的时候设置状态栏icon为黑色
     */
    override fun onVisibleChanged(activity: BaseFragActivity?, isVisibleToUser: Boolean) {
        super.onVisibleChanged(activity, isVisibleToUser)
        // isVisibleToUser is not checked, so these status bar settings are applied on every
        // visibility change.
        activity?.setStatusBarLightMode(true)
        activity?.setStatusBarColor(R.color.white)
        // Set back to true on each visibility change; onPause clears it again.
        worksPageListView.setNeedRefresh(true)
        // Only when a model is cached, the avatar and name bar is refreshed from it.
        cachedMineNum?.apply {
            AvatarNameBar(mActivity).update(smallAvatar, name)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBusHelper.instance().unregister(this)
    }

    override fun onResume() {
        super.onResume()
        isResumed = true
    }

    override fun onPause() {
        super.onPause()
        isResumed = false
        trackTeenMode()
        // Posted to the list's queue, so the flag is cleared after work already pending on the UI
        // thread.
        worksPageListView.post {
            // 首页切换不要刷新作品列表
            worksPageListView.setNeedRefresh(false)
        }
    }

    override fun onShow() {
        super.onShow()
        // Runs on every show: the saved copy is bound first, then the network result.
        loadMineData()
        StatisticsUtil.trackPageView("my_tab", "edit_profile")
    }

    override fun onHide() {
        super.onHide()
        trackPageHide("my_tab", null)
    }

    override fun isLazyLoad(): Boolean {
        return true

    }

    override fun hasTitleBar(): Boolean = true

    override fun getTabIconRes(): Int {
        return R.drawable.select_main_mine_btn
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventReceiver(event: Any?) {
        // Event types not listed here are ignored.
        when (event) {
            is RefreshDraftListEvent -> {
                // 刷新草稿列表
                loadMineData()
            }
            is FollowEvent -> {
                if (cachedMineNum != null) {
                    // Following adds one; anything else subtracts one but never below zero, so an
                    // unfollow at 0 keeps 0. Only the follow count text is updated.
                    if (FollowButtonView.isFollowingState(event.relationState)) {
                        cachedMineNum!!.followNum = cachedMineNum!!.followNum + 1
                    } else {
                        if (cachedMineNum!!.followNum > 0) {
                            cachedMineNum!!.followNum = cachedMineNum!!.followNum - 1
                        }
                    }
                    followNumsTv.text = NumberFormatter.formatCount(cachedMineNum!!.followNum)
                }
            }
            is CreatorInfoEvent -> {
                if (cachedMineNum != null) {
                    // An empty name leaves the shown and cached name as is, but avatar fields are
                    // always overwritten.
                    if (!TextUtils.isEmpty(event.name)) {
                        nickNameTv.text = event.name
                        nickName2Tv.text = event.name
                        cachedMineNum!!.name = event.name
                    }
                    cachedMineNum!!.avatar = event.avatar
                    cachedMineNum!!.smallAvatar = event.smallAvatar
                    headIv.setImageURI(event.smallAvatar)
                    // Saving lets the next loadMineData bind the edited profile from the saved
                    // copy.
                    ServiceManager.get().save(cachedMineNum)
                }
            }
        }

    }

    override fun refreshData() {
        super.refreshData()
        worksPageListView.autoRefresh()
    }

    /**
     * 个人信息 删除 则不能点击相关操作
     */
    private fun bindMineNum(mineNum: MineNumModel) {
        // Only hiddeUseNum == 1 hides the views counter; its text is still set below.
        if (mineNum.hiddeUseNum == 1) {
            this.viewsNumsLayout.visibility = View.GONE
        } else {
            this.viewsNumsLayout.visibility = View.VISIBLE
        }
        viewsNumsTv.text = NumberFormatter.formatCount(mineNum.useNum)
        zanNumsTv.text = NumberFormatter.formatCount(mineNum.likeNum)
        followNumsTv.text = NumberFormatter.formatCount(mineNum.followNum)
        fansNumsTv.text = NumberFormatter.formatCount(mineNum.fanNum)
        // For a deleted account, a default avatar and a fixed name are shown, and the edit, ID and
        // copy views are hidden.
        if (mineNum.deleted == 1) {
            headIv.setImageRes(R.drawable.ic_default_avator)
            nickNameTv.text = "用户已注销"
            nickName2Tv.text = "用户已注销"
            editTv.visibility = View.GONE
            yidTv.visibility = View.GONE
            copyId.visibility = View.GONE
        } else {
            headIv.setImageURI(mineNum.getSmallAvatar())
            nickNameTv.text = mineNum.name
            nickName2Tv.text = mineNum.name
            editTv.visibility = View.VISIBLE
            yidTv.visibility = View.VISIBLE
            copyId.visibility = View.VISIBLE
            // Only auditStatus == 1 shows both status labels.
            if (mineNum.auditStatus == 1) {
                nameStatus.visibility = View.VISIBLE
                nameStatus2.visibility = View.VISIBLE
            } else {
                nameStatus.visibility = View.GONE
                nameStatus2.visibility = View.GONE
            }

            // Listeners are rebound on every bind, so they use the latest model.
            editTv.setOnClickListener {
                openEditProfile(mineNum)
                StatisticsUtil.trackEvent("my_tab", "edit_profile")
            }
            // Only a non-zero yid is written as "ID：" plus the number and made copyable.
            if (mineNum.yid != 0L) {
                yidTv.text = "ID：" + mineNum.yid
                yidTv.setOnClickListener {
                    copyId(mineNum.yid)
                }
                copyId.setOnClickListener {
                    copyId(mineNum.yid)
                }
            }
            headIv.setOnClickListener {
                openBigAvatar(mineNum)
            }
        }

    }

    private fun openBigAvatar(mineNum: MineNumModel) {
        // 若已注销，点击头像 不跳转浏览大图页
        if (mineNum.deleted == 1) return
        StatisticsUtil.trackEvent("my_tab", "icon")
        val route = RouteRequest("userCenter")
        route.setPage("bigImage")
        route.addParams("mine", "1")
        // An empty avatar falls back to a fixed default image address.
        if (TextUtils.isEmpty(mineNum.avatar)) {
            route.addParams("image", "https://cdn.example/app/ic_default_avator.png")
        } else {
            route.addParams("image", mineNum.avatar)
        }
        // The big-image page reports back here; RESULT_OK triggers a reload.
        ActivityLauncher.openForResult(mActivity, route, ResultRefreshCallback(this))
    }

    private fun loadMineData() {
        // The is check also rejects null when no copy has been saved.
        val num = ServiceManager.get().getService(MineNumModel::class.java)
        if (num is MineNumModel) {
            if (cachedMineNum != null) {
                // 如果是切号只有 需要刷新
                if (!AccountManager.get().uid.equals(cachedMineNum!!.uid)) {
                    cachedMineNum = num
                    bindMineNum(num)
                }
            } else {
                cachedMineNum = num
                bindMineNum(num)
            }
        } else {
            // With no saved copy, only the counters are reset to "0"; name and avatar keep what
            // they show.
            viewsNumsTv.text = "0"
            zanNumsTv.text = "0"
            followNumsTv.text = "0"
            fansNumsTv.text = "0"
        }
        // The request is sent whether or not a saved copy was bound.
        mineRequest.getMineNum(
            0, 0, object : ResponseCallback<MineNumModel?>() {
                override fun onSuccess(mineNum: MineNumModel?) {
                    if (mineNum != null) {
                        // The current uid is stamped before saving, so the account-switch check in
                        // the next load can compare against it.
                        mineNum.uid = AccountManager.get().uid
                        cachedMineNum = mineNum
                        ServiceManager.get().save(mineNum)
                        bindMineNum(mineNum)
                        // 当处于户中心才需要刷新头部
                        if ((mActivity as MainFastActivity).getTabManager().getCurrentTab() == "mine") {
                            AvatarNameBar(mActivity).update(
                                mineNum.smallAvatar,
                                mineNum.name
                            )
                        }
                    }
                }
            })
    }

    /**
     * 监听 头像大图页 返回
     */
    class ResultRefreshCallback(private val fragment: MineFragment) : ActivityResultListener {
        override fun onResult(resultCode: Int, data: Intent?) {
            if (resultCode == Activity.RESULT_OK) {
                fragment.loadMineData()
            }
        }
    }

    /**
     * 编辑资料
     */
    private fun openEditProfile(mineNum: MineNumModel) {
        val route = RouteRequest("userCenter")
        route.addParams("INTENT_CHECK_EDIT", false)
        ActivityLauncher.open(mActivity, route)
    }

    /**
     * 顶部变动背景透明度
     */
    private fun updateTitleAlpha(alpha: Float) {
        // Two thresholds keep the title from flickering: it fades in at 0.95 or more and fades out
        // only below 0.9. E.g. at 0.92 it stays in whichever state it was last in.
        if (alpha >= 0.95 && !isTitleExpanded) {
            //  显示用户名称
            AnimUtils.fadeIn(nameStatus, 160)
            AnimUtils.fadeIn(nickNameTv, 160)
            isTitleExpanded = true
        } else if (isTitleExpanded && alpha < 0.9) {
            AnimUtils.fadeOut(nameStatus, 160)
            AnimUtils.fadeOut(nickNameTv, 160)
            isTitleExpanded = false
        }
        // Background alpha follows the scrolled fraction, capped at 1.
        this.titleLayoutBg.alpha = if (alpha > 1f) 1f else alpha
    }

    private var isTitleExpanded: Boolean = false

    private fun copyId(yid: Long?) {
        // Callers pass the model's non-zero yid, copied as its decimal text.
        ClipboardUtils.copy(AppContext.get(), yid.toString())
        ToastUtil.show("复制成功")
        StatisticsUtil.trackEvent("my_tab", "id_copy")
    }

    private fun bindClicks() {
        findViewById<View>(R.id.settingIv).setOnClickListener {
            // 设置按钮
            val route = RouteRequest("set")
            // Result code 10 from the settings page switches the main tabs to "home".
            ActivityLauncher.openForResult(mActivity, route) { resultCode, data ->
                if (resultCode == 10) {
                    // 切换到首页
                    val tabController =
                        (mActivity as MainFastActivity).getTabManager()
                    tabController?.switchTab("home")
                }
            }
        }
        findViewById<View>(R.id.fansNumLayout).setOnClickListener {
            val route = RouteRequest("userCenter")
            route.setPage("relationList")
            // The fans entry opens the relation list on its "fans" tab; the follow entry below
            // opens it without a tab.
            route.setTab("fans")
            ActivityLauncher.open(mActivity, route)
        }
        findViewById<View>(R.id.followLayout).setOnClickListener {
            val route = RouteRequest("userCenter")
            route.setPage("relationList")
            ActivityLauncher.open(mActivity, route)

        }
    }

    private fun initTabView() {
        tabView = findViewById(R.id.mineTabView)
        // A single works tab with an empty select listener, so selection has no effect.
        tabView.setOnTabSelectListener(OnTabSelectListener { })
        tabView.setAutoWidth(true)
        tabView.addTab("TAG_WORKS", "作品")
        tabView.setTabStyle(R.color.color_square_tab, R.drawable.bg_mine_tab_line)
        tabView.layoutTabs(14, 14, 28, 2, 36)
        tabView.selectTab("TAG_WORKS", false)
    }

    private fun trackTeenMode() {
        val params = hashMapOf<String, String>()
        // Every teen-mode event carries is_login = "1"; the three callbacks record the notice view
        // and the two choices under their event names.
        params["is_login"] = "1"
        TeenModeDialogs.checkAndShowHint(
            mActivity as Activity, {
                StatisticsUtil.trackPageViewWithParams("my_tab", "teen_mode_notice", params)
            }, {
                StatisticsUtil.trackEventWithParams("my_tab", "teen_mode_on", params)
            }, {
                StatisticsUtil.trackEventWithParams("my_tab", "teen_mode_know", params)
            })
    }

    private fun bindWorksList() {
        worksPageListView = findViewById<WorksListView>(R.id.worksPageListView)
    }

    override fun getTabTitle(): String {
        return "我的"
    }

    override fun getTabTextColorRes(): Int {
        return R.color.selector_my_bottom_text
    }
}
