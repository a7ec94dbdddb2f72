/*
 * Shows a user's profile page: header with avatar, name, ID and counts, a single works tab, and
 * either edit and relation entries or follow buttons depending on the loaded model's isAuthor
 * flag. Intent parameters supply the user's yid, agentId and an optional name and icon, which
 * allow a placeholder header before the network answers. onErrorRetry runs the profile-count
 * request and the works list load together, and bindUserInfo fills the page from the returned
 * MineNumModel. Event bus events, follow-button callbacks and lifecycle restarts then keep the
 * counts current, and tracking calls read isAuthor and deleted through buildTrackParams.
 */
package com.baidu.newbridge.modules.usercenter.activity

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.baidu.crm.customui.imageview.CornerImageViewV2
import com.baidu.crm.customui.tab.SelectTabView
import com.baidu.newbridge.ActivityLauncher
import com.baidu.newbridge.ActivityResultListener
import com.baidu.newbridge.AnimUtils
import com.baidu.newbridge.AppContext
import com.baidu.newbridge.AvatarNameBar
import com.baidu.newbridge.BaseTask
import com.baidu.newbridge.ClipboardUtils
import com.baidu.newbridge.CountFormatter
import com.baidu.newbridge.CreatorInfoEvent
import com.baidu.newbridge.DensityUtil2
import com.baidu.newbridge.EventBusHelper
import com.baidu.newbridge.FollowEvent
import com.baidu.newbridge.MineNumRequest
import com.baidu.newbridge.NumberFormatter
import com.baidu.newbridge.ResponseCallback
import com.baidu.newbridge.RouteRequest
import com.baidu.newbridge.StatisticsUtil
import com.baidu.newbridge.Subscribe
import com.baidu.newbridge.TaskRunner.TaskCallback
import com.baidu.newbridge.TaskRunner
import com.baidu.newbridge.ToastUtil
import com.baidu.newbridge.YidCallback
import com.baidu.newbridge.activity.common.LoadingBaseActivity
import com.baidu.newbridge.modules.main.main.mine.model.MineNumModel
import com.baidu.newbridge.modules.main.main.mine.view.WorksListView
import com.baidu.newbridge.modules.relation.view.FollowButtonView
import com.baidu.newbridge.modules.ugc.create.event.RefreshDraftListEvent
import com.baidu.newbridge.modules.usercenter.check.YidParam
import com.baidu.newbridge.view.titlebar.YXTitleBar
import com.baidu.yuexia.R
import com.google.android.material.appbar.AppBarLayout
import org.greenrobot.eventbus.ThreadMode
import kotlin.math.abs

/**
 * 个人主页
 */
class AuthorActivity : LoadingBaseActivity(), YidCallback<YidParam> {
    private lateinit var headIv: CornerImageViewV2
    internal lateinit var mineRequest: com.baidu.newbridge.MineNumRequest
    private lateinit var rootView: ConstraintLayout
    private lateinit var nickNameTv: TextView
    private lateinit var nickName2Tv: TextView
    private lateinit var tabView: SelectTabView
    private lateinit var appBarLayout: AppBarLayout
    private lateinit var worksPageListView: WorksListView
    private lateinit var titleLayoutBg: View
    internal lateinit var header: ConstraintLayout
    private lateinit var followNumsTv: TextView
    private lateinit var fansNumsTv: TextView
    private lateinit var zanNumsTv: TextView
    private lateinit var viewsNumsTv: TextView
    private lateinit var viewsNumsLayout: View
    private lateinit var yidTv: TextView
    private lateinit var copyId: View
    private lateinit var editTv: TextView
    private lateinit var followView: FollowButtonView
    private lateinit var followView2: FollowButtonView
    /**
     * yid, yname and yicon come from the launching intent; yname and yicon let onErrorRetry show a
     * placeholder header before the count request returns.
     */
    private var yid = 0L
    private var yname = ""
    private var yicon = ""
    /**
     * Stays null until a count request succeeds; the tracking and count-update paths do nothing
     * while it is null.
     */
    internal var mineNumModel: MineNumModel? = null
    private var agentId: String = ""
    /**
     * Starts as true and is overwritten by bindUserInfo from model.isAuthor == 1; it decides
     * whether edit and relation entries or follow buttons are shown.
     */
    private var isAuthor = true
    /**
     * These two flags record whether the collapsed-title views are faded in, so each fade
     * animation starts only when that state actually changes.
     */
    private var nameVisible = false
    private var followVisible = false
    private lateinit var nameStatus: TextView
    private lateinit var nameStatus2: TextView
    private lateinit var titleBar: YXTitleBar

    override fun getStatusBarColor(): Int {
        return R.color.white
    }

    override fun getTitleBarColor(): Int {
        return R.color.white
    }

    fun getYid(): Long {
        return yid
    }

    override fun getFragmentLayoutId(): Int {
        return R.layout.activity_author
    }

    override fun initExtraViews() {
        // A missing yid parameter is read as "0".
        yid = CountFormatter.parse(getParam("yid", "0"))
        agentId = getParam("agentId", "")
        yname = getParam("yname", "")
        yicon = getParam("yicon", "")
        rootView = findViewById(R.id.root_view)
        headIv = findViewById(R.id.headIv)
        nickNameTv = findViewById(R.id.nickNameTv)
        nickName2Tv = findViewById(R.id.nickName2Tv)
        appBarLayout = findViewById(R.id.appBarLayout)
        titleLayoutBg = findViewById(R.id.titleLayoutBg)
        followNumsTv = findViewById(R.id.followNumsTv)
        fansNumsTv = findViewById(R.id.fansNumsTv)
        viewsNumsTv = findViewById(R.id.viewsNumsTv)
        viewsNumsLayout = findViewById(R.id.viewsNumLayout)
        zanNumsTv = findViewById(R.id.zanNumsTv)
        header = findViewById(R.id.header)
        yidTv = findViewById(R.id.yidTv)
        copyId = findViewById(R.id.copyId)
        followView = findViewById(R.id.followView)
        followView2 = findViewById(R.id.followView2)
        editTv = findViewById(R.id.editTv)
        nameStatus = findViewById(R.id.nameStatus)
        nameStatus2 = findViewById(R.id.nameStatus2)
        titleBar = findViewById(R.id.titleBar)
        mineRequest = MineNumRequest(context)
        initTabs()
        initWorksList()
        // The header stays hidden until either the placeholder info or the loaded data is shown.
        header.visibility = View.GONE
        headIv.setCorner(DensityUtil2.dp(100f))
        headIv.setBorder(R.color._1a000000, 2)
        headIv.setDefaultImg(R.drawable.ic_default_avator)
        // The collapsed-bar copies of name, status and follow button start transparent;
        // onAppBarOffset fades them in as the header scrolls away.
        nickNameTv.alpha = 0F
        followView.alpha = 0F
        nameStatus.alpha = 0F
        // Both follow buttons share the same callbacks, so a state change on either updates the
        // shared model and fan count.
        initFollowButton(followView)
        initFollowButton(followView2)
        appBarLayout.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { layout, verticalOffset ->
            onAppBarOffset(layout, verticalOffset)
        })
        // 注册
        EventBusHelper.get().register(this)
    }

    /**
     * With a name from the intent, the header is shown at once with placeholder info; without one,
     * the loading view is hidden and the page waits for data.
     */
    override fun onErrorRetry() {
        if (TextUtils.isEmpty(yname)) {
            hideLoading()
        } else {
            header.visibility = View.VISIBLE
            hideTitleBar()
            showDefaultInfo()
            showContent()
        }
        // The runner gets the count task and the works list's own load task. Its success callback
        // reveals the header and content, and its error callback passes the failure value's text
        // to showLoading.
        val taskRunner = TaskRunner()
        taskRunner.addTask(LoadMineNumTask())
        taskRunner.addTask(worksPageListView.createLoadTask())
        taskRunner.setCallback(object : TaskCallback {
            override fun onSuccess() {
                header.visibility = View.VISIBLE
                hideTitleBar()
                showContent()
            }

            override fun onError(o: Any?) {
                showLoading(o?.toString())
            }
        })
        taskRunner.start()
    }

    /**
     * Tracks the return only after data has loaded; return_type separates the title bar's back
     * button from other back actions.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        mineNumModel?.let {
            val params = buildTrackParams()
            if (titleBar.getUserClick()) {
                params["return_type"] = "clk_btn"
            } else {
                params["return_type"] = "gesture"
            }
            StatisticsUtil.track("author_profile", "return", params)
        }
    }

    /**
     * Pairs with the register call in initExtraViews so the activity stops receiving events once
     * destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        // 反注册
        EventBusHelper.get().unregister(this)
    }


    /**
     * The offset is 0 when the bar is expanded and grows negative as it collapses; abs makes the
     * ratio positive. With dp(66) at 198 px, min is about 172.3, so an offset of −164 gives about
     * 0.95 and fades the name in. maxMov is the header height less 60 dp, so the follow ratio
     * nears 1 only close to the header's full travel.
     */
    private fun onAppBarOffset(appBarLayout: AppBarLayout?, offset: Int) {
        val min: Float = DensityUtil2.dp(66f) * 0.87f
        val maxMov: Float = (header.measuredHeight - DensityUtil2.dp(60f)).toFloat()
        val alphaName = abs(offset / min)
        val alphaFollow = abs(offset / maxMov)
        updateHeaderAlpha(alphaName, alphaFollow)
    }

    /**
     * 更新背景和名称透明度
     */
    private fun updateHeaderAlpha(alphaName: Float, alphaFollow: Float) {
        // A gap between 0.95 to fade in and 0.9 to fade out keeps the name from flickering when
        // the offset hovers around one threshold.
        if (alphaName >= 0.95) {
            if (!nameVisible) {
                AnimUtils.fadeIn(nickNameTv, 160)
                if (isAuthor) {
                    AnimUtils.fadeIn(nameStatus, 160)
                }
                nameVisible = true
            }
        } else {
            if (nameVisible && alphaName < 0.9) {
                AnimUtils.fadeOut(nickNameTv, 160)
                if (isAuthor) {
                    AnimUtils.fadeOut(nameStatus, 160)
                }
                nameVisible = false
            }
        }
        // The ratio can exceed 1 when the offset is larger than min, so the background alpha is
        // capped at 1.
        titleLayoutBg.alpha = if (alphaName > 1f) 1f else alphaName
        // The collapsed follow button is faded only on a page that is not in author mode; in
        // author mode follow buttons are hidden by bindUserInfo.
        if (!isAuthor) {
            if (alphaFollow >= 0.95) {
                if (!followVisible) {
                    AnimUtils.fadeIn(followView, 160)
                    followVisible = true
                }
            } else {
                if (followVisible && alphaFollow < 0.9) {
                    AnimUtils.fadeOut(followView, 160)
                    followVisible = false
                }
            }
        }
    }


    private fun initFollowButton(followButton: FollowButtonView) {
        followButton.setStyle(FollowButtonView.ButtonStyle.LARGE)
        followButton.setStateChangeCallback { followStatus, changed, yid ->
            onFollowStateChanged(followStatus, changed, yid)
        }
        followButton.setOnBtnClickListener { isFollowed, status, yid ->
            onFollowClick(isFollowed, status, yid)
        }
        followButton.setOnCancelClickListener { isFollowed, yid ->
            onUnfollowClick(isFollowed, yid)
        }
    }


    private fun onUnfollowClick(isFollowed: Boolean, yid: String) {
        mineNumModel?.let {
            val params = buildTrackParams()
            params["yid"] = yid
            StatisticsUtil.track("author_profile", "unfollow_confirm", params)
        }
    }

    /**
     * follow_status is the model's current status plus one, not the followStatus argument.
     */
    private fun onFollowClick(isFollowed: Boolean, followStatus: Int, yid: String) {
        mineNumModel?.let {
            val params = buildTrackParams()
            params["follow_status"] = (it.followStatus + 1).toString()
            params["yid"] = yid
            StatisticsUtil.track("author_profile", "follow", params)
        }
    }

    /**
     * The model's status is stored even when unchanged; the fan count moves only on a real change
     * and never drops below 0.
     */
    private fun onFollowStateChanged(followStatus: Int, changed: Boolean, yid: Long) {
        mineNumModel?.let {
            it.followStatus = followStatus
            if (changed) {
                if (FollowButtonView.isFollowingState(followStatus)) {
                    it.fanNum += 1
                } else {
                    if (it.fanNum > 0) {
                        it.fanNum -= 1
                    }
                }
                fansNumsTv.text = NumberFormatter.formatCount(it.fanNum)
            }
        }
    }

    /**
     * Returns an empty map before data has loaded; otherwise it holds the model's isAuthor and
     * deleted values as strings.
     */
    internal fun buildTrackParams(): HashMap<String, Any> {
        val params = hashMapOf<String, Any>()
        mineNumModel?.let {
            params["is_author"] = it.isAuthor.toString()
            params["is_logout"] = it.deleted.toString()
        }
        return params
    }


    /**
     * Runs on the main thread because each branch writes to views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventReceiver(event: Any?) {
        if (event is RefreshDraftListEvent) {
            loadMineNum()
        } else if (event is FollowEvent) {
            // On an author-mode page, any follow or unfollow posted elsewhere moves the following
            // count by one, never below 0.
            mineNumModel?.let {
                if (isAuthor) {
                    if (FollowButtonView.isFollowingState(event.followStatus)) {
                        it.followNum += 1
                    } else {
                        if (it.followNum > 0) {
                            it.followNum -= 1
                        }
                    }
                    followNumsTv.text = NumberFormatter.formatCount(it.followNum)
                }
            }
        } else if (event is CreatorInfoEvent) {
            // An empty name leaves the current name, while avatar fields are always replaced,
            // including with empty values.
            mineNumModel?.let {
                if (isAuthor) {
                    if (!TextUtils.isEmpty(event.name)) {
                        nickNameTv.text = event.name
                        nickName2Tv.text = event.name
                        it.name = event.name
                    }
                    it.avatar = event.avatar
                    it.smallAvatar = event.smallAvatar
                    headIv.setImageURI(event.smallAvatar)
                }
            }
        }
    }

    /**
     * Runs after the intent parameters are read in initExtraViews, so the works list gets the real
     * yid and agentId.
     */
    private fun initWorksList() {
        worksPageListView = findViewById(R.id.worksPageListView)
        worksPageListView.setEnableRefresh(false)
        worksPageListView.setWorkListType(2)
        worksPageListView.setYid(yid)
        worksPageListView.setAgentId(agentId)
    }

    /**
     * Only the works tab is added, so onTabSelected has no other tab to handle.
     */
    private fun initTabs() {
        tabView = findViewById(R.id.mineTabView)
        tabView.setOnTabSelectListener { tab ->
            onTabSelected(tab)
        }
        tabView.setAutoWidth(true)
        tabView.addTab("TAG_WORKS", "作品")
        //设置选中tab的颜色和线条drawable
        tabView.setTabStyle(R.color.color_square_tab, R.drawable.bg_mine_tab_line)
        //设置未选中和选中的字体大小 和 字体间间隔
        tabView.layoutTabs(14, 14, 28, 2, 36)
        //设置选中默认的tab
        tabView.selectTab("TAG_WORKS", false)
    }

    private fun onTabSelected(tab: String) {

    }

    /**
     * Unlike LoadMineNumTask, this quiet reload ignores failures and null data and records no
     * page-show event.
     */
    internal fun loadMineNum() {
        mineRequest.getMineNum(yid, 1, object : ResponseCallback<MineNumModel?>() {
            override fun onSuccess(data: MineNumModel?) {
                data?.let {
                    mineNumModel = data
                    bindUserInfo(data)
                }
            }
        })
    }

    /**
     * Count fields are blanked and follow and edit controls hidden until real data arrives; the ID
     * shown is the one from the intent.
     */
    private fun showDefaultInfo() {
        viewsNumsLayout.visibility = View.GONE
        viewsNumsTv.text = ""
        zanNumsTv.text = ""
        followNumsTv.text = ""
        fansNumsTv.text = ""
        nickNameTv.text = yname
        nickName2Tv.text = yname
        followView.visibility = View.GONE
        followView2.visibility = View.GONE
        editTv.visibility = View.GONE
        headIv.setImageURI(yicon)
        yidTv.text = "ID：${yid}"
        yidTv.setOnClickListener {
            copyYid(yid)
        }
        copyId.setOnClickListener {
            copyYid(yid)
        }
    }

    /**
     * Copies the ID as its decimal text, confirms with a toast and tracks the copy.
     */
    private fun copyYid(id: Long?) {
        ClipboardUtils.copy(AppContext.getContext(), "${id}")
        ToastUtil.show("复制成功")
        StatisticsUtil.track("author_profile", "id_copy", buildTrackParams())
    }

    /**
     * Sets isAuthor first, because the rest of this method and later event handlers branch on it.
     */
    internal fun bindUserInfo(model: MineNumModel) {
        isAuthor = model.isAuthor == 1
        worksPageListView.setUser(isAuthor)
        // The views count is hidden when hiddeUseNum is 1, but its text is still set.
        if (model.hiddeUseNum == 1) {
            viewsNumsLayout.visibility = View.GONE
        } else {
            viewsNumsLayout.visibility = View.VISIBLE
        }
        viewsNumsTv.text = NumberFormatter.formatCount(model.useNum)
        zanNumsTv.text = NumberFormatter.formatCount(model.likeNum)
        followNumsTv.text = NumberFormatter.formatCount(model.followNum)
        fansNumsTv.text = NumberFormatter.formatCount(model.fanNum)
        // A deleted account hides follow, edit and ID controls and shows the default avatar with a
        // fixed label instead of the model's name.
        if (model.deleted == 1) {
            followView.visibility = View.GONE
            followView2.visibility = View.GONE
            headIv.setLocalImage(R.drawable.ic_default_avator)
            nickNameTv.text = "用户已注销"
            nickName2Tv.text = "用户已注销"
            editTv.visibility = View.GONE
            yidTv.visibility = View.GONE
            copyId.visibility = View.GONE
        } else {
            if (model.auditStatus == 1 && isAuthor) {
                nameStatus.visibility = View.VISIBLE
                nameStatus2.visibility = View.VISIBLE
            } else {
                nameStatus.visibility = View.GONE
                nameStatus2.visibility = View.GONE
            }
            // A yid of 0 from the server keeps the ID and click handlers set up by
            // showDefaultInfo.
            if (model.yid != 0L) {
                yidTv.text = "ID：${model.yid}"
                yidTv.setOnClickListener {
                    copyYid(model.yid)
                }
                copyId.setOnClickListener {
                    copyYid(model.yid)
                }
            }
            // An icon passed in the intent takes precedence over the model's small avatar.
            if (TextUtils.isEmpty(yicon)) {
                headIv.setImageURI(model.smallAvatar)
            }
            nickNameTv.text = model.name
            nickName2Tv.text = model.name
            editTv.visibility = View.VISIBLE
            yidTv.visibility = View.VISIBLE
            copyId.visibility = View.VISIBLE
            if (isAuthor) {
                AvatarNameBar(context).show(model.smallAvatar, model.name)
                bindRelationEntries()
                editTv.setOnClickListener {
                    onEditProfileClick(it)
                }
                followView.visibility = View.GONE
                followView2.visibility = View.GONE
                editTv.visibility = View.VISIBLE
            } else {
                // In this branch deleted is not 1, so the flag passed to bindData is false.
                followView.bindData(model.yid, model.followStatus, model.deleted == 1)
                followView2.bindData(model.yid, model.followStatus, model.deleted == 1)
                editTv.visibility = View.GONE
                followView.visibility = View.VISIBLE
                followView2.visibility = View.VISIBLE
            }
            headIv.setOnClickListener {
                onAvatarClick(model, it)
            }
        }
    }

    private fun onEditProfileClick(view: View) {
        StatisticsUtil.track("author_profile", "edit_profile", buildTrackParams())
        val request = RouteRequest("userCenter")
        request.addParams("INTENT_CHECK_EDIT", (false))
        ActivityLauncher.start(context, request)
    }

    /**
     * Opens the big-image page, passing mine and author flags only in author mode; the result
     * callback reloads counts after a successful change.
     */
    private fun onAvatarClick(model: MineNumModel, view: View) {
        val request = RouteRequest("userCenter")
        request.setPage("bigImage")
        if (isAuthor) {
            request.addParams("mine", "1")
            request.addParams("author", "1")
        }
        // An empty avatar falls back to a fixed default image address.
        if (TextUtils.isEmpty(model.avatar)) {
            request.addParams(
                "image",
                "https://static.example/app/ic_default_avator.png"
            )
        } else {
            request.addParams("image", model.avatar)
        }
        ActivityLauncher.startForResult(context, request, ActivityResultCallback(this))
        StatisticsUtil.track("author_profile", "icon", buildTrackParams())
    }

    /**
     * 绑定点击事件
     */
    private fun bindRelationEntries() {
        findViewById<View>(R.id.fansNumLayout).setOnClickListener { onFansClick(it) }
        findViewById<View>(R.id.followLayout).setOnClickListener { onFollowListClick(it) }
    }

    private fun onFansClick(view: View) {
        val request = RouteRequest("userCenter")
        request.setPage("relationList")
        request.setTab("fans")
        ActivityLauncher.start(context, request)
    }

    private fun onFollowListClick(view: View) {
        val request = RouteRequest("userCenter")
        request.setPage("relationList")
        ActivityLauncher.start(context, request)
    }

    /**
     * Reloads counts on return to the page, so changes made on other pages show up.
     */
    override fun onRestart() {
        super.onRestart()
        loadMineNum()
    }


    /**
     * The works list reloads on every start, including the first.
     */
    override fun onStart() {
        super.onStart()
        worksPageListView.loadData(false)
    }

    /**
     * Page tracking on stop happens only once data has loaded.
     */
    override fun onStop() {
        super.onStop()
        mineNumModel?.let {
            trackPageWithParams("author_profile", buildTrackParams())
        }
    }

    /**
     * Task form of the count request used by onErrorRetry; the callback below completes or fails
     * it.
     */
    private inner class LoadMineNumTask : BaseTask() {
        override fun doTask() {
            mineRequest.getMineNum(
                getYid(), 1, MineNumCallback(
                    this@AuthorActivity, this
                )
            )
        }

        internal inner class MineNumCallback(
            private val activity: AuthorActivity,
            private val loadMineNumTask: LoadMineNumTask
        ) : ResponseCallback<MineNumModel?>() {
            /**
             * The model is bound before the task completes; page-show tracking follows, plus an
             * edit-button show event when isAuthor is 1.
             */
            override fun onSuccess(model: MineNumModel?) {
                if (model != null) {
                    activity.mineNumModel = model
                    activity.bindUserInfo(model)
                    loadMineNumTask.complete()
                    StatisticsUtil.onPageShow("author_profile", activity.buildTrackParams())
                    if (model.isAuthor == 1) {
                        StatisticsUtil.onShow(
                            "author_profile",
                            "edit_profile",
                            activity.buildTrackParams()
                        )
                    }
                } else {
                    // A successful response with no data still fails the task, with a fixed
                    // message.
                    loadMineNumTask.fail("服务异常")
                }
            }

            override fun onFail(s: String) {
                loadMineNumTask.fail(s)
            }
        }
    }

    /**
     * Reloads the profile when the big-avatar page returns RESULT_OK, which BigAvatarActivity sets
     * after saving a new avatar.
     */
    internal class ActivityResultCallback(private val activity: AuthorActivity) : ActivityResultListener {
        override fun onResult(resultCode: Int, intent: Intent?) {
            if (resultCode == Activity.RESULT_OK) {
                activity.loadMineNum()
            }
        }
    }

    companion object
}
