/*
 * Drives the home tab's vertical script feed on a Robolectric-built main screen and checks when
 * the feed is asked for again, and with what, by reading the requests the backend state recorded.
 * Every case starts from MainScreens.reset and skipFirstRunDialogs, so the home queue reaches the
 * feed, and ends with finishAll. A request is a JSON object whose showInfo field holds a JSON
 * array as a string, so that field is parsed a second time before its entries are compared.
 * pullDown builds the gesture from raw MotionEvents, so the refresh layout's own touch handling is
 * what gets exercised.
 */
package com.baidu.newbridge.tabs

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.viewpager2.widget.ViewPager2
import com.baidu.newbridge.AccountManager
import com.baidu.newbridge.modules.main.main.home.view.HomeSwipeRefreshLayout
import com.baidu.yuexia.AppTestSupport
import com.baidu.yuexia.R
import com.baidu.yuexia.backend.State
import com.google.gson.JsonParser
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class HomeFeedTest {

    /**
     * Each case starts logged out with teen mode off and the first-run dialogs marked seen;
     * without those flags the home queue would stop at the dialogs before the feed.
     */
    @Before
    fun setUp() {
        MainScreens.reset()
        MainScreens.skipFirstRunDialogs()
    }

    /**
     * A case may start more than one screen, and all of them are destroyed here.
     */
    @After
    fun tearDown() = MainScreens.finishAll()

    @Test
    fun pullToRefreshAsksTheFeedAgainWithTheShowInfoHistory() {
        // startWithFeed returns only once a page is bound, so the launch request is already
        // recorded.
        val activity = MainScreens.startWithFeed()
        val layout = activity.findViewById<HomeSwipeRefreshLayout>(R.id.swipeRefreshLayout)
        assertEquals(1, MainScreens.feedRequests().size)

        // The layout must be refreshing at once. The wait then needs both the second request and
        // the spinner stopping, because the request alone could still be in flight.
        pullDown(layout)
        assertTrue(layout.isRefreshing())
        assertTrue(AppTestSupport.waitUntil { MainScreens.feedRequests().size == 2 && !layout.isRefreshing() })

        // Index 0 is the launch request, whose history is empty. Index 1 is the refresh.
        val again = MainScreens.feedRequests()[1]
        assertEquals("s1", again.get("base").asString)
        // showInfo is a string holding a JSON array, hence the second parse. Each entry is an
        // object with agentId and showTime.
        val showInfo = JsonParser.parseString(again.get("showInfo").asString).asJsonArray.map { it.asJsonObject }
        // All three feed items are listed in feed order, even though only 20001 was bound.
        assertEquals(listOf("20001", "20002", "20003"), showInfo.map { it.get("agentId").asString })
        // the show times are the ones the feed gave its items
        assertTrue(showInfo.all { it.get("showTime").asString.toLong() > 1_600_000_000L })
        // The refresh leaves the first script bound.
        assertEquals("20001", MainScreens.shownAgent(activity))
    }

    @Test
    fun talkModeTurnsPullToRefreshOff() {
        val activity = MainScreens.startWithFeed()
        val layout = activity.findViewById<HomeSwipeRefreshLayout>(R.id.swipeRefreshLayout)
        // Each click on this view toggles talk mode, as the second click re-enabling the layout
        // shows.
        val modeSwitch = activity.findViewById<View>(R.id.changeLayout)

        // In talk mode the layout is disabled, so the pull is ignored. After a 300 ms settle
        // nothing refreshes, and the count stays at the launch's one request.
        modeSwitch.performClick()
        assertFalse(layout.isEnabled)
        pullDown(layout)
        AppTestSupport.settle(300)
        assertFalse(layout.isRefreshing())
        assertEquals(1, MainScreens.feedRequests().size)

        // A second click leaves talk mode. The next pull works again, which the second request
        // proves.
        modeSwitch.performClick()
        assertTrue(layout.isEnabled)
        pullDown(layout)
        assertTrue(AppTestSupport.waitUntil { MainScreens.feedRequests().size == 2 })
    }

    @Test
    fun swipingBindsThePageAndNearTheEndLoadsMore() {
        val activity = MainScreens.startWithFeed()
        val pager = activity.findViewById<ViewPager2>(R.id.viewPagerHome)

        // Jumps to page 1 without animation. Binding it makes 20002 the shown agent.
        pager.setCurrentItem(1, false)
        assertTrue(AppTestSupport.waitUntil { MainScreens.shownAgent(activity) == "20002" })
        // two from the end the next page is asked for, with what was shown so far
        assertTrue(AppTestSupport.waitUntil { MainScreens.feed(activity).size == 6 })
        // The load-more request is the second one recorded. It names no agentId, and its history
        // holds the three items loaded so far.
        val more = MainScreens.feedRequests()[1]
        assertTrue(more.get("agentId").isJsonNull)
        assertEquals(3, JsonParser.parseString(more.get("showInfo").asString).asJsonArray.size())
        // Appending three items does not move the pager off page 1.
        assertEquals(1, pager.currentItem)
    }

    @Test
    fun afterALoginTheFeedReloadsKeepingTheShownScriptFirst() {
        val activity = MainScreens.startWithFeed()
        // The feed is grown to six with page 1 bound, so the reload has a shown script to keep.
        activity.findViewById<ViewPager2>(R.id.viewPagerHome).setCurrentItem(1, false)
        assertTrue(AppTestSupport.waitUntil { MainScreens.feed(activity).size == 6 })
        // Counting from here keeps the check below independent of the earlier load-more request.
        val before = MainScreens.feedRequests().size

        // Logging in while the screen runs starts a reload with no user action.
        AccountManager.getInstance().login("10001", "wanfeng", "晚风")
        assertTrue(AppTestSupport.waitUntil { MainScreens.feedRequests().size == before + 1 })
        // The reload asks for the shown script by agentId.
        assertEquals("20002", MainScreens.feedRequests().last().get("agentId").asString)
        // the stand-in counts the request before it answers, and page 20002 is shown already:
        // wait for the answer to replace the six scripts
        assertTrue(AppTestSupport.waitUntil { MainScreens.feed(activity).size == 3 })
        assertTrue(AppTestSupport.waitUntil { MainScreens.shownAgent(activity) == "20002" })
        // The answer puts the asked-for script first, then the rest in launch order: 20002, then
        // 20001 and 20003.
        assertEquals(listOf("20002", "20001", "20003"), MainScreens.feed(activity))
    }

    @Test
    fun anAgentFromTheIntentOrTheClipboardComesFirst() {
        // An agentId extra on the start intent becomes the first request's agentId and the shown
        // page.
        val intent = MainScreens.launcherIntent().putExtra("agentId", "20003")
        val activity = MainScreens.startWithFeed(intent)
        assertEquals("20003", MainScreens.feedRequests().last().get("agentId").asString)
        assertEquals("20003", MainScreens.shownAgent(activity))
        // The first screen is destroyed so the next start is a fresh launch.
        MainScreens.finishAll()

        val clipboard = RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // Clipboard text with this prefix and an id acts on the next launch like the intent extra.
        clipboard.setPrimaryClip(ClipData.newPlainText("", "[yuexiaOpenAgentId]:20002"))
        val second = MainScreens.startWithFeed()
        assertEquals("20002", MainScreens.feedRequests().last().get("agentId").asString)
        assertEquals("20002", MainScreens.shownAgent(second))
        // used once: the clipboard is cleared
        assertFalse(clipboard.primaryClip?.getItemAt(0)?.text?.startsWith("[yuexia") == true)
    }

    @Test
    fun anEmptyFeedShowsTheErrorPageAndRetryLoadsIt() {
        // With every script at status 0 the feed is empty. start is used instead of startWithFeed,
        // because no page will bind and startWithFeed's check would fail.
        State.write { State.list("scripts").forEach { it.asJsonObject.addProperty("status", 0) } }
        val activity = MainScreens.start()
        val root = activity.window.decorView
        // The empty-feed message is searched for among the shown texts of the whole window.
        assertTrue(AppTestSupport.waitUntil { "暂无内容，请稍后再试" in AppTestSupport.shownTexts(root) })

        // The scripts are republished before the retry click, so the reload returns items.
        State.write { State.list("scripts").forEach { it.asJsonObject.addProperty("status", 1) } }
        MainScreens.clickText(root, "重新加载")
        assertTrue(AppTestSupport.waitUntil { MainScreens.shownAgent(activity) != null })
        assertEquals("20001", MainScreens.shownAgent(activity))
        // The error text is gone once the feed binds.
        assertFalse("暂无内容，请稍后再试" in AppTestSupport.shownTexts(root))
    }

    /** A finger dragging down the screen well past the refresh distance, then lifting. */
    private fun pullDown(layout: HomeSwipeRefreshLayout) {
        // The finger starts centred and a quarter of the way down, which leaves room below to
        // drag.
        val x = layout.width / 2f
        val y = layout.height / 4f
        // Every event of the gesture shares this one down time.
        val down = SystemClock.uptimeMillis()
        fun send(action: Int, at: Float) {
            val event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, at, 0)
            layout.dispatchTouchEvent(event)
            // The event goes back to the pool once the layout has handled it.
            event.recycle()
        }
        send(MotionEvent.ACTION_DOWN, y)
        for (i in 1..10) {
            // Ten moves of 30 dp each, scaled by density so the drag is the same on any screen:
            // the finger ends 300 dp below where it started.
            send(MotionEvent.ACTION_MOVE, y + i * 30f * layout.resources.displayMetrics.density)
        }
        // The finger lifts at the last move's position, so the release adds no further drag.
        send(MotionEvent.ACTION_UP, y + 300f * layout.resources.displayMetrics.density)
    }
}
