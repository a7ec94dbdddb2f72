/*
 * Checks the main screen's bottom tabs: which fragment each tab shows and hides, how tabs that
 * need an account send a logged-out user through login, how a main route request opens a named
 * tab, and what the first launch shows and records. Screens are started through MainScreens, which
 * records them so finishAll can destroy them after each case. Activities the screen starts are
 * only read from Robolectric's shadow queue, never launched, so their results are handed back by
 * hand with receiveResult.
 */
package com.baidu.newbridge.tabs

import android.app.Activity
import com.baidu.newbridge.AccountManager
import com.baidu.newbridge.ActivityLauncher
import com.baidu.newbridge.MineFragment
import com.baidu.newbridge.RouteRequest
import com.baidu.newbridge.modules.main.MainFastActivity
import com.baidu.newbridge.modules.main.main.home.HomeFragmentView
import com.baidu.newbridge.modules.main.msg.MsgFragment
import com.baidu.newbridge.modules.square.MainSquareFragment
import com.baidu.newbridge.modules.ugc.create.activity.UGCCreateActivity
import com.baidu.yuexia.AppTestSupport
import com.baidu.yuexia.backend.State
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {

    @Before
    fun setUp() {
        // Each case starts logged out with the first-run dialogs marked seen.
        MainScreens.reset()
        MainScreens.skipFirstRunDialogs()
    }

    @After
    fun tearDown() = MainScreens.finishAll()

    @Test
    fun launcherOpensOnHomeWithTheFeedsFirstScript() {
        val activity = MainScreens.startWithFeed()

        // "home" is the tab's tag, the same string that tab() and the map below use.
        assertEquals("home", activity.getTabManager().getCurrentTab())
        assertTrue(activity.getTabManager().getCurrentFragment() is HomeFragmentView)
        // the stand-in ranks the published scripts by likes; the unpublished 20004 is left out
        assertEquals(listOf("20001", "20002", "20003"), MainScreens.feed(activity))
        assertEquals("20001", MainScreens.shownAgent(activity))
        // This reads the first script's name through the bottom bar's bound model. Each !! fails
        // the test if no page is bound.
        assertEquals("雨夜旅馆", MainScreens.home(activity).homeBottomView.scriptView!!.listItemModel!!.story!!.name)
        // The launch request carries an empty history.
        assertEquals("[]", MainScreens.feedRequests().single().get("showInfo").asString)
        // the first screen records the privacy consent, once
        assertTrue(AppTestSupport.waitUntil { State.list("privacySigns").size() == 1 })
        // A second launch must not record another consent. The count is therefore checked after a
        // 300 ms settle instead of being waited for, since a wait would pass at once.
        MainScreens.finishAll()
        MainScreens.startWithFeed()
        AppTestSupport.settle(300)
        assertEquals(1, State.list("privacySigns").size())
    }

    @Test
    fun eachTabShowsItsFragment() {
        // Logging in first lets the msg and mine tabs open instead of starting login.
        AccountManager.getInstance().login("10001", "wanfeng", "晚风")
        val activity = MainScreens.startWithFeed()
        // A linked map keeps the click order. It ends on home, so the create check below starts
        // from the home tab.
        val expected = linkedMapOf(
            "square" to MainSquareFragment::class.java,
            "msg" to MsgFragment::class.java,
            "mine" to MineFragment::class.java,
            "home" to HomeFragmentView::class.java,
        )
        for ((tag, cls) in expected) {
            // Each click settles 200 ms so the fragment switch finishes before the checks.
            MainScreens.tab(activity, tag).performClick()
            AppTestSupport.settle(200)
            val manager = activity.getTabManager()
            assertEquals(tag, manager.getCurrentTab())
            assertTrue(cls.isInstance(manager.getCurrentFragment()))
            assertTrue(manager.getCurrentFragment()!!.isVisible)
            // Even on the first pass, the fragments of tabs not yet clicked exist, so every tab's
            // fragment is there from the start, and all but the current one are hidden.
            for (other in expected.keys - tag) {
                assertFalse(tag + " hides " + other, manager.getFragment(other)!!.isVisible)
            }
            assertTrue(MainScreens.tab(activity, tag).isSelected)
        }
        // the create item opens the creation page and selects no tab
        MainScreens.tab(activity, "create").performClick()
        // The creation page is started as its own activity, which is read from the shadow's queue.
        assertEquals(UGCCreateActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        // The create click leaves the current tab on home.
        assertEquals("home", activity.getTabManager().getCurrentTab())
    }

    @Test
    fun loginGatedTabSendsALoggedOutUserToLoginThenOpens() {
        val activity = MainScreens.startWithFeed()

        // A logged-out click on msg starts login for a result instead of switching tabs.
        MainScreens.tab(activity, "msg").performClick()
        val login = shadowOf(activity).nextStartedActivityForResult
        assertEquals("com.baidu.newbridge.activity.login.activity.OtherPhoneLoginActivity", login.intent.component!!.className)
        // The from extra is my_tab for this tab too.
        assertEquals("my_tab", login.intent.getStringExtra("from"))
        assertEquals("home", activity.getTabManager().getCurrentTab())

        // back from login without an account: the tab stays closed
        shadowOf(activity).receiveResult(login.intent, Activity.RESULT_CANCELED, null)
        // A cancelled login leaves the tab on home.
        assertEquals("home", activity.getTabManager().getCurrentTab())

        // Mine takes the same route. Logging in before the OK result stands for a finished login,
        // and the tab then opens.
        MainScreens.tab(activity, "mine").performClick()
        val second = shadowOf(activity).nextStartedActivityForResult
        AccountManager.getInstance().login("10001", "wanfeng", "晚风")
        shadowOf(activity).receiveResult(second.intent, Activity.RESULT_OK, null)
        AppTestSupport.settle(200)
        assertEquals("mine", activity.getTabManager().getCurrentTab())
    }

    @Test
    fun routeMainWithATabOpensThatTab() {
        AccountManager.getInstance().login("10001", "wanfeng", "晚风")
        val activity = MainScreens.startWithFeed()
        val request = RouteRequest("main")
        request.setTab("mine")
        // A main route with a tab set starts the main screen with an intent that names the tab.
        ActivityLauncher.launch(activity, request)
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(MainFastActivity::class.java.name, intent.component!!.className)

        // a new start opens on the tab
        val fresh = MainScreens.start(intent)
        assertEquals("mine", fresh.getTabManager().getCurrentTab())
        assertTrue(fresh.getTabManager().getCurrentFragment() is MineFragment)

        // the running screen (singleTask) switches to it
        val square = RouteRequest("main")
        square.setTab("square")
        ActivityLauncher.launch(activity, square)
        val next = shadowOf(activity).nextStartedActivity
        // The intent is handed to the running screen as a singleTask start would, instead of
        // building a second activity.
        MainScreens.newIntent(activity, next)
        AppTestSupport.settle(200)
        assertEquals("square", activity.getTabManager().getCurrentTab())
        // Switching tabs this way started no further activity.
        assertNull(shadowOf(activity).nextStartedActivity)
    }
}
