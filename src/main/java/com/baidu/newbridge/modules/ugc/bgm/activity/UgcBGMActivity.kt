/*
 * Shows a background-music picker grouped into tabs, each non-empty group becoming a
 * UgcBGMFragment page in a ViewPager2 that is bound to a SelectTabView. initExtraViews binds the
 * views and creates the presenter, and onErrorRetry loads the groups and builds the tabs and
 * pages. It also preselects the track whose ID matches AiImageManager.bgmId. The fragment
 * selection callback and onEvent both scan fgList for the checked item and compare it with
 * selectedBgmId. The bottom bar is shown only when that choice differs from the saved one. Tapping
 * the bar writes the checked track to AiImageManager and leaves the page.
 */
package com.baidu.newbridge.modules.ugc.bgm.activity

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager2.widget.ViewPager2

import com.baidu.crm.customui.tab.SelectTabView
import com.baidu.newbridge.AiImageManager
import com.baidu.newbridge.BgmPagerAdapter
import com.baidu.newbridge.BgmSelectEvent
import com.baidu.newbridge.DensityUtil
import com.baidu.newbridge.EventBusHelper
import com.baidu.newbridge.ResponseCallback
import com.baidu.newbridge.StatisticsUtil
import com.baidu.newbridge.Subscribe
import com.baidu.newbridge.ToastUtil
import com.baidu.newbridge.UgcBGMPresenter
import com.baidu.newbridge.activity.common.LoadingBaseActivity
import com.baidu.newbridge.modules.ugc.bgm.fragment.UgcBGMFragment
import com.baidu.newbridge.modules.ugc.bgm.model.UgcBGMListRootModel
import com.baidu.newbridge.modules.ugc.bgm.model.UgcBGMModel
import com.baidu.newbridge.modules.ugc.bgm.util.MediaPlayerManager
import com.baidu.newbridge.view.titlebar.YXTitleBar
import com.baidu.yuexia.R
import com.heytap.mcssdk.utils.ThreadUtil

import org.greenrobot.eventbus.ThreadMode

/**
 * 聊天背景音乐设置-选歌页
 */
class UgcBGMActivity : LoadingBaseActivity() {

    private lateinit var presenter: UgcBGMPresenter
    /**
     * Used as the key both for starting page tracking and for trackPage in onDestroy, so the two
     * calls pair up.
     */
    private val settingKey = "bgm_setting"
    /**
     * Passed unchanged to presenter.loadBgmList as the list query key.
     */
    private var listKey: String? = null
    private var bgmTitleBar: YXTitleBar? = null

    private var publicLayout: ConstraintLayout? = null

    private lateinit var tabView: SelectTabView
    private lateinit var viewPager: ViewPager2
    private var pagerAdapter: BgmPagerAdapter? = null
    /**
     * Holds one fragment per built tab, in tab order. It is assigned only inside the load success
     * callback and is scanned for the checked track.
     */
    private lateinit var fgList: MutableList<UgcBGMFragment>
    private var bottomLayout: LinearLayout? = null
    /**
     * Baseline for change detection: a snapshot of AiImageManager.bgmId taken before each load,
     * not updated as the user picks tracks.
     */
    private var selectedBgmId: String? = null  // 初始选中的 BGM ID

    override fun getContentBackgroundColor(): Int {
        return R.color._f5f6f9
    }

    /**
     * 注册EventBus
     */
    fun registerEventBus() {
        // The check stops repeated calls from registering this subscriber twice.
        if (!EventBusHelper.getDefault().isRegistered(this)) {
            EventBusHelper.getDefault().register(this)
        }
    }

    /**
     * 给指定视图内部的首个子视图添加左右边距
     */
    fun applyHorizontalPadding(parentView: View, context: Context) {
        // About 14.79dp, converted to pixels and used for both the left and the right padding.
        val horizontalMargin = DensityUtil.dp2px(14.79f)

        // Walks two levels down to the first child of the first child. If either level is missing
        // or is not a ViewGroup, the result is null and nothing is padded.
        val firstChild = (parentView as? ViewGroup)?.getChildAt(0) as? ViewGroup
        val blockChildView = firstChild?.getChildAt(0)
        if (blockChildView != null) {
            blockChildView.setPadding(
                horizontalMargin,
                blockChildView.paddingTop,
                horizontalMargin,
                blockChildView.paddingBottom
            )
        }
    }

    /**
     * 注销EventBus
     */
    fun unregisterEventBus() {
        if (EventBusHelper.getDefault().isRegistered(this)) {
            EventBusHelper.getDefault().unregister(this)
        }
    }

    override fun getFragmentLayoutId(): Int {
        return R.layout.activity_ugc_bgmactivity
    }

    override fun initExtraViews() {
        StatisticsUtil.startPageTrack(settingKey)
        // Lets onEvent receive BgmSelectEvent until onDestroy unregisters.
        registerEventBus()
        setTitleText("聊天背景音乐")
        setAllBackground(R.color._f5f6fa)
        bindViews()
    }

    private fun bindViews() {
        setPageBackground(R.color._f5f6fa)


        bottomLayout = findViewById(R.id.bottomLayout)
        // INVISIBLE keeps the bar's space in the layout while hiding it until a changed selection
        // makes it visible.
        bottomLayout?.visibility = View.INVISIBLE
        publicLayout = findViewById(R.id.publicLayout)
        publicLayout?.isSelected = true
        tabView = findViewById(R.id.tabView)
        bgmTitleBar = findViewById(R.id.titleBar)
        // 设置 tabView 的背景颜色为 _f5f6fa
        tabView.setBackgroundColor(resources.getColor(R.color._f5f6fa))
        tabView.setCanScroll(true)


        viewPager = findViewById(R.id.viewPagerNotify)

        // Created last; onErrorRetry calls presenter.loadBgmList, so this must run before any
        // load.
        presenter = UgcBGMPresenter(this)
    }

    override fun onErrorRetry() {
        // 在数据初始化前保存当前选中的 bgmId
        selectedBgmId = AiImageManager.bgmId
        hideLoading()
        presenter.loadBgmList(listKey, object : ResponseCallback<UgcBGMListRootModel?>() {
            override fun onSuccess(model: UgcBGMListRootModel?) {
                if (model == null || model.getList().isNullOrEmpty()) {
                    showEmptyView()
                    return
                }
                showContent()

                // offscreenPageLimit 设置为页面总数，保留全部页面
                viewPager.offscreenPageLimit = model.getList()!!.size

                tabView.setOnTabClickSelectListener { content, _ -> pagerAdapter?.onTabSelected(content) }
                tabView.layoutTabs(14, 14, 28, 2, 36)

                // Each successful load replaces fgList and the adapter with new instances.
                fgList = ArrayList()
                pagerAdapter = BgmPagerAdapter(this@UgcBGMActivity.context as Activity)
                viewPager.adapter = pagerAdapter
                
                // 为底部栏添加点击事件
                bottomLayout?.setOnClickListener {
                    saveSelectionAndFinish()
                }

                var targetTabName: String? = null
                var targetSelectedId: String? = null
                var targetFragment: UgcBGMFragment? = null

                for (listRootModel in model.getList()!!) {
                    // Groups with an empty tab name or an empty track list get no tab and no
                    // fragment.
                    if (!listRootModel.getTabName().isNullOrEmpty() && !listRootModel.getList().isNullOrEmpty()) {
                        val bgmFragment = UgcBGMFragment(listRootModel.getTabName()!!, listRootModel.getList()!!) {
                            // 选中状态变化时更新底部栏
                            if (!it) {
                                bottomLayout?.visibility = View.INVISIBLE
                            } else {
                                // 在后台线程中处理耗时操作
                                ThreadUtil.executeOnBackground {
                                    var hasDifferentSelected = false
                                    for (fragment in fgList) {
                                        for (ugcBGMModel in fragment.list) {
                                            val isSelected = ugcBGMModel.checkStatus == 1
                                            // With no baseline the comparison is against "", so
                                            // any checked track with a non-empty ID counts as
                                            // changed. Example: baseline "12" and checked "15"
                                            // shows the bar; checked "12" does not stop the scan,
                                            // and the bar is hidden if no other checked track
                                            // differs.
                                            val idDifferent = !ugcBGMModel.bgmId.equals(selectedBgmId ?: "")

                                            if (isSelected && idDifferent) {
                                                hasDifferentSelected = true
                                                ThreadUtil.executeOnUiThread {
                                                    bottomLayout?.visibility = View.VISIBLE
                                                }
                                                break
                                            }
                                        }
                                        // The inner break leaves only the current fragment; this
                                        // flag ends the outer loop too.
                                        if (hasDifferentSelected) {
                                            break
                                        }
                                    }

                                    if (!hasDifferentSelected) {
                                        ThreadUtil.executeOnUiThread {
                                            bottomLayout?.visibility = View.INVISIBLE
                                        }
                                    }
                                }

                            }
                        }

                        for (ugcBGMModel in listRootModel.getList()!!) {
                            // The loop does not break, so if several groups contain the saved ID,
                            // the last match decides the target tab and fragment.
                            if (("" + ugcBGMModel.bgmId).equals(AiImageManager.bgmId)) {
                                targetTabName = listRootModel.getTabName()
                                targetSelectedId = ugcBGMModel.bgmId
                                targetFragment = bgmFragment
                            }
                        }

                        // Tab, list entry and adapter page are added together under the same name,
                        // which keeps their order aligned.
                        tabView.addTab(listRootModel.getTabName()!!, listRootModel.getTabName()!!)
                        fgList.add(bgmFragment)
                        pagerAdapter?.addFragment(listRootModel.getTabName()!!, bgmFragment)
                    }
                }

                tabView.setTabStyle(R.color.color_notifycation_tab, R.drawable.bg_mine_tab_line)
                // Laid out again now that tabs and style exist; the earlier call ran before any
                // tab was added.
                tabView.layoutTabs(14, 14, 28, 2, 36)

                // Bound only after every fragment has been added to the adapter.
                pagerAdapter?.bindViewPager(viewPager, tabView)

                // Both values must be non-empty, so a saved ID absent from every group leaves the
                // default tab and nothing checked.
                if (!targetTabName.isNullOrEmpty() && !targetSelectedId.isNullOrEmpty()) {
                    tabView.selectTab(targetTabName, false)
                    targetFragment?.selectByBgmId(targetSelectedId)
                }

                val context: Context = this@UgcBGMActivity.context
                // Applied last, because the tab children exist only after addTab and layoutTabs.
                applyHorizontalPadding(tabView, context)
            }

            override fun onFail(msg: String?) {
                super.onFail(msg)
                // On failure the page returns to the default loading view and shows the server
                // message, or a fallback text when it is null.
                showLoadingDefault()
                ToastUtil.showToast(msg ?: "网络异常，请稍后重试")
            }
        })
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }

    override fun onDestroy() {
        super.onDestroy();
        // Stops event delivery before the audio player is released, so no late selection event
        // touches this page.
        unregisterEventBus()
        trackPage(settingKey);
        // 退出页面时释放音频资源
        MediaPlayerManager.release()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: BgmSelectEvent) {
        // The scan stops at the first checked track in tab order. If it equals the baseline the
        // bar is hidden, otherwise it is shown.
        ThreadUtil.executeOnBackground {
            for (fragment in fgList) {
                for (ugcBGMModel in fragment.list) {
                    val isSelected = ugcBGMModel.checkStatus == 1
                    val idDifferent = !ugcBGMModel.bgmId.equals(selectedBgmId ?: "")
                    if (isSelected && !idDifferent) {
                        ThreadUtil.executeOnUiThread {
                            bottomLayout?.visibility = View.INVISIBLE
                        }
                        return@executeOnBackground
                    }
                    if (isSelected && idDifferent) {
                        ThreadUtil.executeOnUiThread {
                            bottomLayout?.visibility = View.VISIBLE
                        }
                        return@executeOnBackground
                    }
                }
            }

            // 没有选中项时，原先有选中则视为已更改
            ThreadUtil.executeOnUiThread {
                if (!selectedBgmId.isNullOrEmpty()) {
                    bottomLayout?.visibility = View.VISIBLE
                } else {
                    bottomLayout?.visibility = View.INVISIBLE
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onStop() {
        // 离开当前页面时停止播放
        super.onStop()
        // Stops playback whenever the page leaves view; the player itself is released only in
        // onDestroy.
        MediaPlayerManager.stop()
    }

    private fun saveSelectionAndFinish() {
        // Acts only while the bar is visible, that is, while the selection differs from the
        // baseline.
        if (bottomLayout?.visibility != View.VISIBLE) {
            return
        }
        
        // 查找选中的背景音乐
        var selectedModel: UgcBGMModel? = null
        // The first checked track in tab order wins.
        for (fragment in fgList) {
            for (ugcBGMModel in fragment.list) {
                if (ugcBGMModel.checkStatus == 1) {
                    selectedModel = ugcBGMModel
                    break
                }
            }
            if (selectedModel != null) break
        }
        
        if (selectedModel != null) {
            AiImageManager.setBgm(
                selectedModel.name ?: "",
                selectedModel.url ?: "",
                selectedModel.bgmId ?: ""
            )
        } else {
            // Reached when nothing is checked, so the saved music is cleared with empty values.
            AiImageManager.setBgm("", "", "")
        }
        
        // Leaves the page through the normal back handling once the choice is stored.
        onBackPressed()
    }
}
