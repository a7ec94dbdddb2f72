/*
 * Hosts a screen where the user picks voices, mixes them, previews the mix as speech and returns
 * the result. Startup registers for bus events and wires the views. onErrorRetry reads the
 * incoming VoiceModel and asks the presenter for the voice list. onSuccess turns each named tab
 * into a tab header and a TimbreFragment page, pre-marking voices found in the incoming model.
 * Selections flow from fragment items into timbreEditView, whose listener updates the header, the
 * folded summary bar and the save bar, while previews from the bar or from bus events all go
 * through playTts and the single ttsObj.
 */
package com.baidu.newbridge.modules.ugc.timbre

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.airbnb.lottie.LottieAnimationView
import com.baidu.crm.customui.tab.SelectTabView
import com.baidu.newbridge.AppConfigManager
import com.baidu.newbridge.CollectionUtil
import com.baidu.newbridge.DensityUtil2
import com.baidu.newbridge.EventBusHelper
import com.baidu.newbridge.JsonUtils
import com.baidu.newbridge.RequestCallback
import com.baidu.newbridge.StatisticsUtil
import com.baidu.newbridge.Subscribe
import com.baidu.newbridge.TimbreItemAdapter
import com.baidu.newbridge.TimbreAgePopup
import com.baidu.newbridge.TimbrePresenter
import com.baidu.newbridge.ToastUtil
import com.baidu.newbridge.activity.common.LoadingBaseActivity
import com.baidu.newbridge.modules.ugc.timbre.adapter.TimbreViewPagerAdapter
import com.baidu.newbridge.modules.ugc.timbre.event.PlayTimbreEvent
import com.baidu.newbridge.modules.ugc.timbre.event.StopTimbreEvent
import com.baidu.newbridge.modules.ugc.timbre.fragment.TimbreFragment
import com.baidu.newbridge.modules.ugc.timbre.model.TimbreListItemModel
import com.baidu.newbridge.modules.ugc.timbre.model.TimbreListModel
import com.baidu.newbridge.modules.ugc.timbre.model.TimbreTabListItemModel
import com.baidu.newbridge.modules.ugc.timbre.request.param.VoiceListModel
import com.baidu.newbridge.modules.ugc.timbre.request.param.VoiceModel
import com.baidu.newbridge.modules.ugc.timbre.view.TimbreEditView
import com.baidu.newbridge.utils.tts.mm.MMTTSObj
import com.baidu.yuexia.R
import com.google.android.material.appbar.AppBarLayout
import kotlin.math.abs
import org.greenrobot.eventbus.ThreadMode

/**
 * Acts as its own presenter callback, receiving the loaded list in onSuccess, and as the app bar
 * offset listener that shows the folded summary bar once the header is mostly collapsed.
 */
class UGCTimbreActivity : LoadingBaseActivity(), RequestCallback, AppBarLayout.OnOffsetChangedListener {

    private lateinit var presenter: TimbrePresenter
    private var viewPagerAdapter: TimbreViewPagerAdapter? = null
    /**
     * Last list delivered by the presenter, kept unfiltered so filterTabsByAge can rebuild each
     * page from the full data every time the age changes.
     */
    private var timbreListModel: TimbreListModel? = null

    private lateinit var headerLayout: ConstraintLayout
    private lateinit var timbreParentLayout: ConstraintLayout
    private lateinit var timbreFoldLayout: ConstraintLayout
    /**
     * Holds the current selection plus pitch and speed; it is moved between timbreParentLayout and
     * dialogTimbreLayout, so it must sit in exactly one of them at a time.
     */
    private lateinit var timbreEditView: TimbreEditView

    private lateinit var dialogView: ConstraintLayout
    private lateinit var dialogTimbreLayout: ConstraintLayout
    private lateinit var closeDialogIv: ImageView
    private lateinit var titleTv: TextView
    private lateinit var editIv: ImageView

    /**
     * playTts stops the previous speech object before creating a new one, and onStop and onDestroy
     * stop the current one.
     */
    private var ttsObj: MMTTSObj? = null
    private var playFinishCallback: (() -> Unit)? = null
    private lateinit var playIv: ImageView
    private lateinit var playLottieView: LottieAnimationView
    /**
     * Settings passed in through the intentData extra, or null; it is the baseline for
     * pre-selecting voices and for deciding whether the save bar shows.
     */
    private var voiceModel: VoiceModel? = null
    private lateinit var selectTabView: SelectTabView
    private lateinit var viewPager: ViewPager2
    /**
     * Tab titles in page order; index i matches ViewPager page i, which is how tab clicks and page
     * swipes are mapped to each other.
     */
    private val tabNames = mutableListOf<String>()
    private lateinit var ageSelectTv: TextView
    private lateinit var ageSelectIv: ImageView
    private lateinit var ageSelectLayout: LinearLayout
    private lateinit var appBarLayout: AppBarLayout
    private lateinit var bottomLayout: LinearLayout

    companion object {
        /**
         * Age choice that disables filtering: filterTabsByAge keeps every item when the selected
         * age equals it.
         */
        private const val DEFAULT_AGE = "全部年龄"

        // 音色最大选择数量
        private const val VOICE_MAX_TABS = 4
    }

    override fun getNavigationBarColorRes() = R.color.bridge_title_bar

    override fun getStatusBarColorRes() = R.color.bridge_title_bar

    override fun onFailed(errCode: Int, errMsg: String?) {

    }

    override fun getFragmentLayoutId() = R.layout.activity_ugc_character_timbre


    /**
     * Bus registration comes first so onReceiver gets events, and onDestroy undoes it. The edit
     * view listener set in initTimbreEditView refers to views found by later init calls, so it
     * relies on not firing before this method finishes.
     */
    override fun initExtraViews() {
        EventBusHelper.getDefault().register(this)
        presenter = TimbrePresenter(this)
        setTitleText("角色音色")
        setAllBackground(R.color.bridge_title_bar)
        headerLayout = findViewById(R.id.headerLayout)
        initTimbreEditView()
        initFoldViews()
        initDialogViews()
        initAgeSelector()
        initSelectTabView()
        initViewPager()
        initAppBarLayout()
        initBottomLayout()
        StatisticsUtil.pageStart("character_voice_setting")
    }

    private fun initBottomLayout() {
        bottomLayout = findViewById<LinearLayout>(R.id.bottomLayout)
        findViewById<TextView>(R.id.saveTv).apply {
            isSelected = true
            setOnClickListener {
                val intent = Intent()
                // An empty selection puts null in the result instead of a model with an empty
                // voice list; otherwise the voices and the current pitch and speed are packed.
                val voiceModel = if (CollectionUtil.isEmpty(timbreEditView.selectList)) null else buildVoiceModel(timbreEditView.selectList!!)
                intent.putExtra("intentData", voiceModel)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }
    }

    private fun initAppBarLayout() {
        appBarLayout = findViewById(R.id.appBarLayout)
        appBarLayout.addOnOffsetChangedListener(this)
    }

    private fun initAgeSelector() {
        ageSelectLayout = findViewById(R.id.ageSelectLayout)
        ageSelectIv = findViewById(R.id.ageSelectIv)
        ageSelectTv = findViewById(R.id.ageSelectTv)
        ageSelectLayout.setOnClickListener { view ->
            val ageSelector = TimbreAgePopup()
            // The current label is passed as the preselected age; ageSelectIv's selected state
            // marks the popup as open and is cleared on both selection and dismiss.
            ageSelector.show(this, ageSelectTv.text.toString(), ageSelectLayout, object : TimbreAgePopup.SelectListener {
                override fun onSelected(age: String) {
                    ageSelectTv.text = age
                    ageSelectIv.isSelected = false
                    filterTabsByAge(age)
                }

                override fun dismiss() {
                    ageSelectIv.isSelected = false
                }
            })
            ageSelectIv.isSelected = true
        }
    }

    private fun initSelectTabView() {
        selectTabView = findViewById(R.id.selectTabView)
        // Tab keys equal tab names, as added in onSuccess, so indexOf on tabNames finds the
        // matching page.
        selectTabView.setOnTabSelectListener { tab ->
            viewPager.setCurrentItem(tabNames.indexOf(tab), true)
        }

    }

    private fun initDialogViews() {
        dialogView = findViewById(R.id.dialogView)
        dialogTimbreLayout = findViewById(R.id.dialogTimbreLayout)
        closeDialogIv = findViewById(R.id.closeDialogIv)
        dialogView.setOnClickListener { hideTimbreDialog() }
        closeDialogIv.setOnClickListener { hideTimbreDialog() }
    }

    private fun initTimbreEditView() {
        timbreParentLayout = findViewById(R.id.timbreLayout)
        timbreEditView = findViewById(R.id.timbreView)
        timbreEditView.timbreChangeListener = object : TimbreEditView.TimbreChangeListener {
            // Keeps every page's list consistent with the edit view when a voice is removed there.
            override fun onVoiceRemoved(voiceId: String?) {
                val adapter = viewPagerAdapter ?: return
                val fragments = adapter.getFragments() ?: return
                for (fragment in fragments) {
                    (fragment as TimbreFragment).unselectVoice(voiceId)
                }
            }

            override fun onSelectListChanged(selectList: MutableList<TimbreTabListItemModel>) {
                // With nothing selected, the header shrinks to 30dp and both summary areas hide;
                // with a selection, it grows to 102dp to fit the edit view.
                if (selectList.size <= 0) {
                    timbreFoldLayout.visibility = View.GONE
                    headerLayout.minimumHeight = DensityUtil2.dp2px(30f)
                    timbreParentLayout.visibility = View.GONE
                    hideTimbreDialog()
                } else {
                    headerLayout.minimumHeight = DensityUtil2.dp2px(102f)
                    timbreParentLayout.visibility = View.VISIBLE
                    if (selectList.size == 1) {
                        titleTv.text = selectList[0].name
                    } else {
                        titleTv.text = "混合音色（${selectList.size}种）"
                    }
                    // If the bar is already at least 90% collapsed, show the folded bar and
                    // collapse fully after layout; e.g. a scroll range of 300 with top at -280
                    // passes, since 280 >= 270.
                    if (Math.abs(appBarLayout.top) >= appBarLayout.totalScrollRange * 0.9) {
                        timbreFoldLayout.visibility = View.VISIBLE
                        timbreFoldLayout.post {
                            appBarLayout.setExpanded(false, true)
                        }
                    }
                }

            }

            override fun onSettingsChanged() {
                // Compares the JSON of the incoming model with that of a model built from the
                // current selection, so the save bar shows only when they differ. With an empty
                // selection it shows only if an incoming model existed, meaning its JSON is
                // neither empty nor the text null.
                val baseVoiceModelString = JsonUtils.toJson(voiceModel)
                if (!CollectionUtil.isEmpty(timbreEditView.selectList)) {
                    if (TextUtils.equals(baseVoiceModelString, JsonUtils.toJson(buildVoiceModel(timbreEditView.selectList!!)))) {
                        bottomLayout.visibility = View.GONE
                    } else {
                        bottomLayout.visibility = View.VISIBLE
                    }
                } else {
                    if (!TextUtils.isEmpty(baseVoiceModelString) && "null" != baseVoiceModelString) {
                        bottomLayout.visibility = View.VISIBLE
                    } else {
                        bottomLayout.visibility = View.GONE
                    }
                }
            }

        }
    }

    private fun initViewPager() {
        viewPager = findViewById(R.id.timbreViewPager)
        // Starts at 1 and is raised to the tab count once data loads; filterTabsByAge and
        // resetFragmentsPlayState reach pages through the adapter's fragment list.
        viewPager.offscreenPageLimit = 1
        viewPagerAdapter = TimbreViewPagerAdapter(this)
        viewPager.adapter = viewPagerAdapter
        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // Skips when there are no tabs, the position is past the list, or the tab is
                // already selected, so a tab click that moved the page does not select that tab a
                // second time.
                if (CollectionUtil.isEmpty(tabNames)) {
                    return
                }
                if (tabNames.size <= position) {
                    return
                }
                val selected = tabNames.get(position)
                if (TextUtils.equals(selectTabView.selectTab, selected)) {
                    return
                }
                selectTabView.selectTab(selected, false)
            }
        })
    }

    private fun initFoldViews() {
        timbreFoldLayout = findViewById(R.id.timbreFoldLayout)
        titleTv = findViewById(R.id.titleTv)
        editIv = findViewById(R.id.editIv)
        playIv = findViewById(R.id.playIvActivity)
        playLottieView = findViewById(R.id.playLottieViewActivity)
        timbreFoldLayout.setOnClickListener {
            // The visible animation doubles as the playing flag, so a tap while it shows stops
            // speech and restores the icon.
            if (playLottieView.visibility == View.VISIBLE) {
                showPlayIcon()
                ttsObj?.stop()
            } else {
                playLottieView.setAnimation("lottie/loading_grey.json")
                playLottieView.visibility = View.VISIBLE
                playIv.visibility = View.INVISIBLE
                playLottieView.playAnimation()
                // Before previewing the mix, clears play state in the edit view and on every page
                // so only this bar shows as playing.
                timbreEditView.resetPlayStatus(true, true, true)
                resetFragmentsPlayState(null)
                if (!CollectionUtil.isEmpty(timbreEditView.selectList)) {
                    // Passing true keeps the edit view's pitch and speed; the first lambda
                    // restores the play icon and the second swaps in the playing animation.
                    playTts(timbreEditView.selectList!!, true, {
                        showPlayIcon()
                    }, {
                        playLottieView.setAnimation("lottie/playing_unchecked.json")
                        playLottieView.playAnimation()
                    })
                }

            }
        }
        editIv.setOnClickListener {
            dialogView.visibility = View.VISIBLE
            // The edit view is moved rather than copied into the dialog, and hideTimbreDialog
            // moves it back; addView throws if the view still has a parent, so removal comes
            // first.
            timbreParentLayout.removeView(timbreEditView)
            dialogTimbreLayout.addView(timbreEditView)
        }
    }


    private fun showPlayIcon() {
        playLottieView.visibility = View.GONE
        playIv.visibility = View.VISIBLE
        playLottieView.cancelAnimation()
    }


    /**
     * 保证只有一个playIconLayout显示
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiver(obj: Any) {
        // A play request first clears every play indicator and marks only the event's voice as
        // playing on the pages; the edit view is reset only when the request came from a list.
        if (obj is PlayTimbreEvent) {
            showPlayIcon()
            resetFragmentsPlayState(obj.voiceId)
            if (obj.isFromList) {
                timbreEditView.resetPlayStatus(true, true, true)
            }
            val list = obj.list
            if (!CollectionUtil.isEmpty(list)) {
                playTts(list!!, obj.notUseSpeedAndPitch, obj.playFinishCallback, obj.playStartCallback)
            }
        } else if (obj is StopTimbreEvent) {
            ttsObj?.stop()
        }
    }

    /**
     * Leaving the screen stops speech and clears all play indicators, so nothing shows as playing
     * on return.
     */
    override fun onStop() {
        super.onStop()
        ttsObj?.stop()
        showPlayIcon()
        resetFragmentsPlayState(null)
        timbreEditView.resetPlayStatus(true, true, true)
        trackPage("character_voice_setting")
    }


    override fun onErrorRetry() {
        // Reads the incoming settings before requesting the list so onSuccess can pre-select them.
        voiceModel = getIntentParam("intentData", VoiceModel::class.java)
        presenter.loadTimbreList()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBusHelper.getDefault().unregister(this)
        ttsObj?.stop()
    }


    override fun onSuccess(data: Any?) {
        when (data) {
            is TimbreListModel -> {
                // Runs before the pages are built, restoring the incoming selection and slider
                // values in the edit view.
                syncVoiceSelection()
                timbreListModel = data
                tabNames.clear()
                val fragments = mutableListOf<Fragment>()
                data.list?.forEach {
                    if (!TextUtils.isEmpty(it.tabname)) {
                        tabNames.add(it.tabname!!)
                        // The tab name serves as both key and title, which the tab listener in
                        // initSelectTabView relies on.
                        selectTabView.addTabWithMargin(it.tabname, it.tabname, 15, 5)
                        val fragment = TimbreFragment()
                        fragment.setOnItemSelectListener(object : TimbreItemAdapter.OnItemSelectListener {
                            override fun onItemSelect(model: TimbreTabListItemModel) {
                                onTabItemSelected(model)
                            }

                        })
                        // Marks items whose voiceId matches any incoming voice so each page opens
                        // with the saved choices checked; a voice listed in two tabs gets marked
                        // in both.
                        if (voiceModel != null && !CollectionUtil.isEmpty(voiceModel!!.voiceList)) {
                            it.tabList?.forEach { item ->
                                voiceModel!!.voiceList!!.forEach { v ->
                                    if (v.voiceId == item.voiceId) {
                                        item.setSelected(1)
                                    }
                                }
                            }
                        }
                        fragment.setData(it)
                        fragments.add(fragment)
                    }
                }
                selectTabView.setTabStyle(R.color.color_timbre_tab, R.drawable.bg_timbre_tab_line)
                selectTabView.layoutTabs(14, 14, 28, 2, 30)
                // Page order equals tabNames order, because both lists are filled in the same loop
                // and skip the same empty names.
                viewPagerAdapter?.setFragments(fragments)
                viewPagerAdapter?.notifyDataSetChanged()
                viewPager.setCurrentItem(0, true)
                // Posted so the limit is raised only after the pager has processed the new
                // fragment list.
                viewPager.post {
                    updateOffscreenPageLimit()
                }
            }
        }
    }

    private fun updateOffscreenPageLimit() {
        viewPager.offscreenPageLimit = tabNames.size
    }

    private fun onTabItemSelected(tabItem: TimbreTabListItemModel) {
        timbreEditView.toggleSelect(tabItem)
        // While the folded bar is showing, the app bar is kept collapsed without animation after
        // each toggle.
        if (timbreFoldLayout.visibility == View.VISIBLE) {
            appBarLayout.setExpanded(false, false)
        }
    }

    private fun filterTabsByAge(age: String?) {
        // Rebuilds every page from the unfiltered list; index counts only named tabs, matching the
        // fragment order built in onSuccess, so choosing the default age puts every item back.
        timbreListModel?.list?.filter { !TextUtils.isEmpty(it.tabname) }?.forEachIndexed { index, t ->
            val tabItemModel = TimbreListItemModel()
            tabItemModel.tabname = t.tabname
            val tabList = mutableListOf<TimbreTabListItemModel>()
            t.list.forEach {
                if (DEFAULT_AGE == age || it.age == age) {
                    tabList.add(it)
                }
            }
            tabItemModel.tabList = tabList
            (viewPagerAdapter?.getFragments()?.get(index) as? TimbreFragment)?.setData(tabItemModel)
        }
    }

    override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
        // Fraction collapsed, from 0 expanded to 1 fully collapsed; the folded bar appears only
        // with a selection at 0.9 or more, e.g. an offset of -270 over a range of 300 gives 0.9.
        val scale = abs(verticalOffset).toFloat() / appBarLayout.totalScrollRange
        if ((timbreEditView.selectList?.size ?: 0) > 0 && scale >= 0.9f) {
            timbreFoldLayout.visibility = View.VISIBLE
        } else {
            if (timbreFoldLayout.visibility == View.VISIBLE) {
                timbreFoldLayout.visibility = View.GONE
            }
        }
    }

    private fun hideTimbreDialog() {
        // Acts only while the dialog is open, so the edit view is never added back twice; it then
        // returns to the header and the app bar collapses.
        if (dialogView.visibility == View.VISIBLE) {
            dialogTimbreLayout.removeView(timbreEditView)
            timbreParentLayout.addView(timbreEditView)
            appBarLayout.setExpanded(false, false)
            dialogView.visibility = View.GONE
        }
    }

    private fun resetFragmentsPlayState(voiceId: String?) {
        // Null clears the playing mark on every page; a voice id marks just that voice.
        viewPagerAdapter?.getFragments()?.forEach {
            (it as TimbreFragment).setPlayingVoiceId(voiceId)
        }
    }

    private fun syncVoiceSelection() {
        // Converts the incoming voices into list items so the edit view shows them as selected;
        // slider values are set after layout via post.
        if (voiceModel == null) return
        val selectList = ArrayList<TimbreTabListItemModel>()
        voiceModel!!.voiceList?.forEach {
            val item = TimbreTabListItemModel()
            item.name = it.name
            item.voiceId = it.voiceId
            item.weight = it.weight
            selectList.add(item)
        }
        timbreEditView.selectTimbres(selectList)
        timbreEditView.post {
            timbreEditView.setSeekValues(voiceModel!!.pitch, voiceModel!!.speed)
        }
    }

    /**
     * Pitch and speed come from the edit view's sliders, not from the items, so both save and
     * preview use the current slider values.
     */
    private fun buildVoiceModel(list: List<TimbreTabListItemModel>): VoiceModel {
        val voiceModel = VoiceModel()
        val voiceList = ArrayList<VoiceListModel>()
        list.forEach {
            val item = VoiceListModel()
            item.voiceId = it.voiceId
            item.name = it.name
            item.weight = it.weight
            voiceList.add(item)
        }
        voiceModel.voiceList = voiceList
        voiceModel.pitch = timbreEditView.getPitch()
        voiceModel.speed = timbreEditView.getSpeed()
        return voiceModel
    }

    /**
     * 音频播放
     */
    private fun playTts(list: List<TimbreTabListItemModel>, notUseSpeedAndPitch: Boolean, finishCallback: (() -> Unit)?, startCallback: (() -> Unit)?) {
        // Replacing the object rather than reusing it ties the new callbacks to this preview only;
        // the finish callback is also kept in playFinishCallback.
        ttsObj?.stop()
        ttsObj = MMTTSObj()
        ttsObj?.setCallback(TtsCallback(startCallback, finishCallback))
        playFinishCallback = finishCallback
        val voiceModel = buildVoiceModel(list)
        // When the flag is false, the slider values are replaced by speed 10 and pitch 0.
        if (!notUseSpeedAndPitch) {
            voiceModel.speed = 10
            voiceModel.pitch = 0
        }
        // Text comes from the content extra, then from the app config's voiceDefault, then from a
        // built-in greeting.
        var content: String? = getStringParam("content")
        if (TextUtils.isEmpty(content)) {
            val voiceDefault = AppConfigManager.getInstance().getAppConfig()?.app?.voiceDefault
            content = if (TextUtils.isEmpty(voiceDefault)) "欢迎来到月匣，很高兴认识你" else
                AppConfigManager.getInstance().getAppConfig()?.app?.voiceDefault
        }
        ttsObj?.speak(content, "", voiceModel) {}
    }

    internal class TtsCallback(
        val startCallback: (() -> Unit)?,
        val finishCallback: (() -> Unit)?,
    ) : BaseApiCallback {

        /**
         * Runs the finish callback and swallows any exception it throws, so a failing UI update
         * does not propagate out of the speech callback.
         */
        override fun onSuccess(data: Any?) {
            try {
                finishCallback?.invoke()

            } catch (e: Exception) {
            }
        }

        override fun onFailure(errCode: Int, errMsg: String?) {
            try {
                startCallback?.invoke()
            } catch (e: Exception) {

            }
        }

    }

    /**
     *  检查最大选择数量
     */
    fun checkMaxSelection(): Boolean {
        // Returns false with a toast once the selection already holds VOICE_MAX_TABS voices, so
        // with 4 chosen a fifth is refused; a null list counts as 0.
        if ((timbreEditView.selectList?.size ?: 0) >= VOICE_MAX_TABS) {
            ToastUtil.showToast("最多选择${VOICE_MAX_TABS}种音色")
            return false
        }
        return true
    }
}
