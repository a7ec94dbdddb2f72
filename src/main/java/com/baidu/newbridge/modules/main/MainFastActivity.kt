/*
 * Builds the main screen. Four tab fragments are registered with a MainTabManager over the bottom
 * bar, and then an extra create item is inserted into the bar. Home is selected first without the
 * bar's checks; after that, any requested tab is opened through the normal click path. A new
 * intent replaces the current one, so getStringParam reads the new tab, and is then forwarded to
 * whichever fragment is showing.
 */
package com.baidu.newbridge.modules.main

import android.content.Intent
import android.text.TextUtils
import android.view.LayoutInflater
import com.baidu.newbridge.MineFragment
import com.baidu.newbridge.activity.BaseFragActivity
import com.baidu.newbridge.application.NewBridgeApplication
import com.baidu.newbridge.modules.main.main.home.HomeFragmentView
import com.baidu.newbridge.modules.main.main.view.MainBottomTabView
import com.baidu.newbridge.modules.main.msg.MsgFragment
import com.baidu.newbridge.modules.square.MainSquareFragment
import com.baidu.yuexia.R

/**
 * The launcher screen: the home, square, message and mine tabs over a bottom bar, with the
 * create item in the middle of the bar. The "tab" parameter (route "main") picks the tab to
 * open, also when the screen is already running.
 */
class MainFastActivity : BaseFragActivity() {

    private lateinit var tabManager: MainTabManager

    fun getTabManager(): MainTabManager = tabManager

    override fun getLayoutId(): Int = R.layout.activity_main_fast

    override fun init() {
        val bottomTabView = findViewById<MainBottomTabView>(R.id.mainBottomTabView)
        tabManager = MainTabManager(this, bottomTabView, R.id.mainFragmentContainer)
        // The flags are needsLogin and needsTeenModeCheck: message and mine need login, and only
        // square goes through the teen mode check.
        tabManager.addTab(HomeFragmentView(), TAB_HOME, false, false)
        tabManager.addTab(MainSquareFragment(), TAB_SQUARE, false, true)
        tabManager.addTab(MsgFragment(), TAB_MSG, true, false)
        tabManager.addTab(MineFragment(), TAB_MINE, true, false)
        val createItem = LayoutInflater.from(this).inflate(R.layout.item_main_bottom_create, bottomTabView, false)
        // Its tag is TAG_CREATE, which MainTabManager turns into opening the creation page instead
        // of a tab.
        bottomTabView.addTabItem(createItem, MainTabManager.TAG_CREATE, 2)
        tabManager.selectTab(TAB_HOME)
        openRequestedTab()
        // teen mode hides content (visible false): the home page shows its exit button
        (application as NewBridgeApplication).getSharedViewModel().getVisibleState().observe(this) { visible ->
            (tabManager.getFragment(TAB_HOME) as HomeFragmentView).setTeenModeExitVisible(visible)
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (intent != null) {
            // Without replacing the intent, openRequestedTab would read the tab parameter of the
            // intent that first started the activity.
            setIntent(intent)
        }
        openRequestedTab()
        // Runs after openRequestedTab, so when the switch takes effect at once, the requested
        // tab's fragment gets the intent.
        tabManager.getCurrentFragment()?.onNewIntent(intent)
    }

    private fun openRequestedTab() {
        val tab = getStringParam("tab")
        // A missing or empty tab parameter leaves the current tab as it is.
        if (!TextUtils.isEmpty(tab)) {
            tabManager.switchTab(tab)
        }
    }

    companion object {
        const val TAB_HOME = "home"
        const val TAB_SQUARE = "square"
        const val TAB_MSG = "msg"
        const val TAB_MINE = "mine"
    }
}
