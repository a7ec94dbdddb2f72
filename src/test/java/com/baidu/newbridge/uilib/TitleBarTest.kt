/*
 * Tests YXTitleBar as it appears on the teen-mode main page, which is opened through the router
 * just as the app opens it. open() routes "set" to the "teenmode" page, builds the started intent
 * into a real activity, and replaces the bar's click listener with one that logs into clicks. The
 * back entry records whether the page is already finishing when the listener runs, and that pins
 * the order of closing and notifying.
 */
package com.baidu.newbridge.uilib

import android.view.View
import com.baidu.newbridge.ActivityLauncher
import com.baidu.newbridge.RouteRequest
import com.baidu.newbridge.modules.teen.main.activity.TeenModeMainActivity
import com.baidu.newbridge.view.titlebar.OnTitleBarClickListener
import com.baidu.newbridge.view.titlebar.YXTitleBar
import com.baidu.yuexia.AppTestSupport
import com.baidu.yuexia.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TitleBarTest {

    /**
     * Filled by the listener in open(); "back true" means the page was already finishing when
     * onClickBack ran.
     */
    private val clicks = ArrayList<String>()

    /** The teen-mode page as the router opens it, its title bar telling [clicks]. */
    private fun open(): Pair<TeenModeMainActivity, YXTitleBar> {
        AppTestSupport.backend()
        val app = RuntimeEnvironment.getApplication()
        // start returns true when the route resolves. The intent it started is then taken from the
        // shadow application and built into the activity.
        assertTrue(ActivityLauncher.start(app, RouteRequest("set").apply { setPage("teenmode") }))
        val page = Robolectric.buildActivity(TeenModeMainActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        val bar = page.findViewById<YXTitleBar>(R.id.bGATitle)
        bar.onTitleBarClickListener = object : OnTitleBarClickListener() {
            override fun onClickBack() {
                clicks.add("back " + page.isFinishing)
            }

            override fun onClickRightImg() {
                clicks.add("right")
            }
        }
        return page to bar
    }

    @Test
    fun backClosesThePageThenCallsTheListener() {
        val (page, bar) = open()
        assertTrue(AppTestSupport.shownTexts(bar).contains("青少年模式"))
        // false before any tap and true after the back tap.
        assertFalse(bar.getUserClick())
        bar.findViewById<View>(R.id.tbarLeftBack).performClick()
        assertTrue(page.isFinishing)
        assertTrue(bar.getUserClick())
        assertEquals(listOf("back true"), clicks)
    }

    @Test
    fun closeIconActsAsBackAndTheRightImageOnlyTells() {
        val (page, bar) = open()
        bar.findViewById<View>(R.id.tbarRightImg).performClick()
        // The right image only reports to the listener and leaves the page open.
        assertFalse(page.isFinishing)
        // With false, the arrow back view is gone and tbarCloseBack takes over the back role; its
        // tap logs the same "back true".
        bar.changeBackDrawable(false)
        assertEquals(View.GONE, bar.findViewById<View>(R.id.tbarLeftBack).visibility)
        bar.findViewById<View>(R.id.tbarCloseBack).performClick()
        assertEquals(listOf("right", "back true"), clicks)
    }
}
