/*
 * Keeps the main screen's tab fragments by tag and shows one at a time in the container. addTab
 * registers a fragment with the bar. The bar reports taps to onTabClick, which either launches the
 * create route or calls showFragment, and reports double taps to the tab fragment's onTabReselect.
 * showFragment hides the current fragment, shows or first adds the target, commits at once and
 * only then records currentTab.
 */
package com.baidu.newbridge.modules.main

import androidx.fragment.app.FragmentManager
import com.baidu.newbridge.ActivityLauncher
import com.baidu.newbridge.BaseFragment
import com.baidu.newbridge.OnTabDoubleClickListener
import com.baidu.newbridge.RouteRequest
import com.baidu.newbridge.modules.main.main.view.MainBottomTabView

/**
 * The tabs of the main screen: each tab's fragment, added to the container when it is first
 * chosen and hidden while another tab shows. The bottom bar drives it; switchTab goes through
 * the bar's own checks (teen mode, login), as a tap would.
 */
class MainTabManager(
    private val activity: MainFastActivity,
    private val bottomTabView: MainBottomTabView,
    private val containerId: Int,
) {

    /**
     * Keyed by tag, in the order the tabs were added.
     */
    private val fragments = LinkedHashMap<String, BaseFragment>()
    /**
     * Set only by showFragment, after its transaction has been committed.
     */
    private var currentTab: String? = null

    init {
        bottomTabView.setOnTabClickListener { tag -> onTabClick(tag) }
        bottomTabView.onTabDoubleClickListener = object : OnTabDoubleClickListener {
            override fun onTabDoubleClick(tag: String) {
                fragments[tag]?.onTabReselect()
            }
        }
    }

    fun addTab(fragment: BaseFragment, tag: String, needsLogin: Boolean, needsTeenModeCheck: Boolean) {
        fragment.setTabOptions(tag, needsLogin, needsTeenModeCheck)
        fragments[tag] = fragment
        bottomTabView.addTab(fragment)
    }

    fun getCurrentTab(): String? = currentTab

    fun getCurrentFragment(): BaseFragment? = currentTab?.let { fragments[it] }

    fun getFragment(tag: String): BaseFragment? = fragments[tag]

    /**
     * Selects tag as a tap on its item would, so a tab that needs login asks for it first.
     */
    fun switchTab(tag: String?) {
        // A tag that is already showing is ignored, so a requested tab does not click its item
        // again.
        if (tag == null || tag == currentTab) {
            return
        }
        // An unknown tag with no item in the bar is ignored.
        val item = bottomTabView.findTabItem(tag)?.getItemView() ?: return
        item.performClick()
    }

    /**
     * Selects tag without the bar's checks, for the first tab shown.
     */
    fun selectTab(tag: String) {
        bottomTabView.updateSelectedTab(tag)
    }

    private fun onTabClick(tag: String) {
        if (tag == TAG_CREATE) {
            // The extra item opens the creation page instead of a tab.
            ActivityLauncher.start(activity, RouteRequest("ugc"))
            return
        }
        showFragment(tag)
    }

    private fun showFragment(tag: String) {
        // A tag without a registered fragment changes nothing, currentTab included.
        val target = fragments[tag] ?: return
        val fragmentManager: FragmentManager = activity.supportFragmentManager
        val transaction = fragmentManager.beginTransaction()
        getCurrentFragment()?.let {
            // Tapping the current tab must not hide the fragment that is about to be shown.
            if (it !== target) {
                transaction.hide(it)
            }
        }
        // Fragments are added once and afterwards only shown or hidden, so each keeps its views
        // and state while hidden.
        if (target.isAdded) {
            transaction.show(target)
        } else {
            transaction.add(containerId, target, tag)
        }
        // Committing now makes isAdded true before the next switch. Allowing state loss lets a
        // switch made after the state has been saved, for example from onNewIntent, go through
        // instead of throwing.
        transaction.commitNowAllowingStateLoss()
        currentTab = tag
    }

    companion object {
        const val TAG_CREATE = "create"
    }
}
