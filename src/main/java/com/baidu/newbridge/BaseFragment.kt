package com.baidu.newbridge

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.baidu.newbridge.activity.BaseFragActivity

/**
 * Base of the main tab pages. It inflates getLayoutId, runs the init hooks once the view exists,
 * and turns resume, pause and hide/show into visibility hooks: a page hidden behind another tab
 * counts as not visible. The bottom bar reads the tab's icon, title, colour, tag and checks.
 */
abstract class BaseFragment : Fragment() {

    lateinit var mActivity: BaseFragActivity

    private var visibleToUser = false
    private var shownOnce = false

    abstract fun getLayoutId(): Int

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mActivity = context as BaseFragActivity
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(getLayoutId(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        onSetActivity(mActivity, false)
        // A lazy page shows its empty state until its data is loaded on the first show.
        if (isLazyLoad()) {
            onInitEmpty()
        }
        initViews(mActivity)
        initFragment(mActivity)
        onViewReady(mActivity)
        initData()
    }

    override fun onResume() {
        super.onResume()
        if (!isHidden) {
            dispatchVisible(true)
        }
    }

    override fun onPause() {
        super.onPause()
        dispatchVisible(false)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (isResumed) {
            dispatchVisible(!hidden)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        onFragmentDestroy()
    }

    private fun dispatchVisible(visible: Boolean) {
        if (visibleToUser == visible) {
            return
        }
        visibleToUser = visible
        if (visible) {
            // The first show follows onViewCreated, which already ran onSetActivity.
            if (shownOnce) {
                onSetActivity(mActivity, true)
            }
            shownOnce = true
        }
        onVisibleChanged(mActivity, visible)
        onTabVisibleChanged(mActivity, visible)
        if (visible) {
            onShow()
            onFragmentResume()
        } else {
            onFragmentPause()
            onHide()
        }
    }

    fun isVisibleToUser(): Boolean = visibleToUser

    // 初始化回调，按顺序调用

    open fun onSetActivity(activity: BaseFragActivity, isChange: Boolean) {}

    open fun onInitEmpty() {}

    open fun initViews(activity: BaseFragActivity) {}

    open fun initFragment(activity: BaseFragActivity) {}

    open fun onViewReady(activity: BaseFragActivity?) {}

    open fun initData() {}

    open fun isLazyLoad(): Boolean = false

    // 可见性回调

    open fun onVisibleChanged(activity: BaseFragActivity?, isVisibleToUser: Boolean) {}

    open fun onTabVisibleChanged(activity: BaseFragActivity?, isVisibleToUser: Boolean?) {}

    open fun onShow() {}

    open fun onHide() {}

    open fun onFragmentResume() {}

    open fun onFragmentPause() {}

    open fun onFragmentDestroy() {}

    /**
     * The selected tab was tapped again; by default the page refreshes its data.
     */
    open fun onTabReselect() {
        refreshData()
    }

    open fun refreshData() {}

    /**
     * The host activity got a new intent; getStringParam reads its extras from now on.
     */
    open fun onNewIntent(intent: Intent?) {}

    // 页面状态，由子类实现

    open fun showLoading() {}

    open fun hideLoading() {}

    open fun showContent() {}

    open fun showError(errorMsg: String?) {}

    open fun reloadData() {}

    open fun getViewContext(): Context = mActivity

    open fun canSwipeBack(): Boolean = false

    open fun isRefreshEnabled(): Boolean = false

    open fun hasTitleBar(): Boolean = false

    open fun isToolbarVisible(): Boolean = false

    open fun isTabBarVisible(): Boolean = true

    open fun isTabEnabled(): Boolean = true

    open fun isTabSelectable(): Boolean = true

    // 底部导航信息，子类按需重写其中一种写法

    open fun getTabTitle(): String = ""

    open fun getTitle(): String = getTabTitle()

    open fun getTabIconRes(): Int = 0

    open fun getTabIcon(): Int = 0

    open fun getTabTextColorRes(): Int = 0

    open fun getTabTextColor(): Int = 0

    fun getIconRes(): Int {
        val res = getTabIconRes()
        return if (res != 0) res else getTabIcon()
    }

    fun getTextColorRes(): Int {
        val res = getTabTextColorRes()
        return if (res != 0) res else getTabTextColor()
    }

    fun getTabTag(): String = arguments?.getString(ARG_TAB_TAG) ?: ""

    fun needsLogin(): Boolean = arguments?.getBoolean(ARG_NEEDS_LOGIN) ?: false

    fun needsTeenModeCheck(): Boolean = arguments?.getBoolean(ARG_NEEDS_TEEN_MODE_CHECK) ?: false

    /**
     * Set by the host before the fragment is added: the tab's tag and whether choosing it needs
     * login or the teen mode check. Kept in the arguments so they survive recreation.
     */
    fun setTabOptions(tag: String, needsLogin: Boolean, needsTeenModeCheck: Boolean) {
        val args = arguments ?: Bundle()
        args.putString(ARG_TAB_TAG, tag)
        args.putBoolean(ARG_NEEDS_LOGIN, needsLogin)
        args.putBoolean(ARG_NEEDS_TEEN_MODE_CHECK, needsTeenModeCheck)
        arguments = args
    }

    // 参数与视图查找

    /**
     * A parameter of this page: the fragment's arguments first, then the host's intent.
     */
    fun getStringParam(key: String): String? {
        val value = arguments?.getString(key)
        if (value != null) {
            return value
        }
        return (activity as? BaseFragActivity)?.getStringParam(key)
    }

    fun argString(key: String): String? = getStringParam(key)

    fun <T : View> findViewById(id: Int): T = requireView().findViewById(id)

    fun <T : View> findView(id: Int): T = requireView().findViewById(id)

    fun <T : View> getView(id: Int): T = requireView().findViewById(id)

    // 统计

    fun trackPage(page: String, params: Map<String, Any>?) {
        StatisticsUtil.trackPage(page, HashMap(params ?: emptyMap()))
    }

    fun trackPageEnd(page: String, params: Map<String, Any>?) {
        StatisticsUtil.trackPageEnd(page, HashMap(params ?: emptyMap()))
    }

    fun trackPageHide(page: String, params: Map<String, Any>?) {
        trackPageEnd(page, params)
    }

    companion object {
        private const val ARG_TAB_TAG = "tab_tag"
        private const val ARG_NEEDS_LOGIN = "tab_needs_login"
        private const val ARG_NEEDS_TEEN_MODE_CHECK = "tab_needs_teen_mode_check"
    }
}
