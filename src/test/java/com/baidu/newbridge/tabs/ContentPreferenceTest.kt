/*
 * Tests the content preference picker both as the home screen's first-run dialog and as the page
 * the profile editor opens for a result. MainScreens resets state and starts the main activity
 * with its feed. The helpers find a chip in a GridView by its model name and click it, and submit
 * presses the publicLayout view. Assertions then read the stored contentPreference object from
 * State, the KEY_CONTENT_PREFERENCE_SELECT pref, the feed request count, toasts and the result
 * intent. Reset runs before each test and finishAll after it, so dialogs and activities never
 * carry over.
 */
package com.baidu.newbridge.tabs

import android.graphics.drawable.StateListDrawable
import android.os.Looper
import android.view.View
import android.widget.GridView
import android.widget.TextView
import com.baidu.newbridge.AccountManager
import com.baidu.newbridge.ActivityLauncher
import com.baidu.newbridge.RouteRequest
import com.baidu.newbridge.modules.main.main.contentpreference.activity.ContentPreferenceActivity
import com.baidu.newbridge.modules.usercenter.activity.EditUserInfoActivity
import com.google.gson.JsonParser
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import com.baidu.newbridge.PrefUtil
import com.baidu.newbridge.modules.main.MainFastActivity
import com.baidu.newbridge.modules.main.main.contentpreference.model.PreferenceListItemModel
import com.baidu.yuexia.AppTestSupport
import com.baidu.yuexia.R
import com.baidu.yuexia.backend.State
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/**
 * The content preference dialog, first in the home page's first-run queue.
 */
@RunWith(RobolectricTestRunner::class)
class ContentPreferenceTest {

    @Before
    fun setUp() = MainScreens.reset()

    @After
    fun tearDown() = MainScreens.finishAll()

    /**
     * Waits until the dialog's title text is on screen, so the picks that follow never run before
     * the dialog exists.
     */
    private fun startWithPreferenceDialog(): MainFastActivity {
        val activity = MainScreens.startWithFeed()
        assertTrue(AppTestSupport.waitUntil { "选择你的兴趣" in MainScreens.dialogTexts() })
        return activity
    }

    /**
     * root defaults to the shown dialog's decor view, and the editor test passes the page's own
     * view; first throws if no item has the name.
     */
    private fun pick(gridId: Int, vararg names: String, root: View = MainScreens.shownDialog()!!.window!!.decorView) {
        val grid = root.findViewById<GridView>(gridId)
        for (name in names) {
            val position = (0 until grid.adapter.count).first { i ->
                (grid.adapter.getItem(i) as PreferenceListItemModel).name == name
            }
            // The click uses getChildAt(position), so the chip must be among the grid's laid-out
            // children.
            grid.performItemClick(grid.getChildAt(position), position, grid.adapter.getItemId(position))
        }
    }

    private fun submit() {
        MainScreens.shownDialog()!!.findViewById<View>(R.id.publicLayout).performClick()
    }

    @Test
    fun submitSendsThePickedSexAndTagsAndTheFeedFollowsThem() {
        val activity = startWithPreferenceDialog()
        // The sex grid keeps a single pick: 男生 then 女生 leaves sex stored as 2.
        pick(R.id.sexView, "男生", "女生")
        // 悬疑 clicked twice is turned off again, leaving 科幻 and 冒险, stored as 5 and 6.
        pick(R.id.tagsView, "科幻", "冒险", "悬疑", "悬疑")
        submit()

        assertTrue(AppTestSupport.waitUntil { MainScreens.shownDialog() == null })
        val stored = State.obj("contentPreference")
        assertEquals(2, stored.get("sex").asInt)
        assertEquals(listOf(5, 6), stored.getAsJsonArray("tags").map { it.asInt })
        // The flag is set by a sent pick; the skip test shows it stays false otherwise.
        assertTrue(PrefUtil.getBoolean("KEY_CONTENT_PREFERENCE_SELECT", false))
        // RefreshHomeViewEvent: the feed is asked again and now leads with the science fiction script
        assertTrue(AppTestSupport.waitUntil { MainScreens.feedRequests().size == 2 })
        assertTrue(AppTestSupport.waitUntil { MainScreens.shownAgent(activity) == "20003" })
    }

    @Test
    fun pickedChipsShowAsPickedAfterLayout() {
        startWithPreferenceDialog()
        pick(R.id.sexView, "女生")
        pick(R.id.tagsView, "科幻")
        // a frame passes: the grids lay their chips out again
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        val root = MainScreens.shownDialog()!!.window!!.decorView
        for ((gridId, name) in listOf(R.id.sexView to "女生", R.id.tagsView to "科幻")) {
            val grid = root.findViewById<GridView>(gridId)
            val chip = grid.getChildAt((0 until grid.count).first { (grid.getItemAtPosition(it) as PreferenceListItemModel).name == name })
            // the background shows the selector's picked item, the text the picked colour
            val bg = chip.background as StateListDrawable
            // Index 0 of the selector is its picked drawable, so current being that same object
            // means the chip is drawn as picked.
            assertSame(bg.getStateDrawable(0), bg.current)
            assertEquals(chip.context.getColor(R.color._000311), chip.findViewById<TextView>(R.id.nameTv).currentTextColor)
        }
    }

    @Test
    fun withoutASexNothingIsSentAndSkipEndsTheStepForGood() {
        val activity = startWithPreferenceDialog()
        pick(R.id.tagsView, "古风")
        submit()
        // The pause lets the toast be posted before it is read.
        AppTestSupport.settle(300)
        assertEquals("请点亮性别标签", ShadowToast.getTextOfLatestToast())
        // Sex is still 0, so nothing was sent without a sex.
        assertEquals(0, State.obj("contentPreference").get("sex").asInt)
        assertTrue(MainScreens.shownDialog() != null)

        MainScreens.clickText(MainScreens.shownDialog()!!.window!!.decorView, "跳过")
        assertTrue(MainScreens.shownDialog() == null)
        // Skip leaves the flag false, yet the step still does not come back on the next start.
        assertFalse(PrefUtil.getBoolean("KEY_CONTENT_PREFERENCE_SELECT", false))
        // the queue goes on to the slide guide
        assertTrue(AppTestSupport.waitUntil { "上滑查看更多剧本" in AppTestSupport.shownTexts(activity.window.decorView) })
        MainScreens.finishAll()

        // loaded once: the next start does not ask again
        MainScreens.startWithFeed()
        AppTestSupport.settle(500)
        // After the start and a 500 ms settle the title never shows, so skipping ended the step
        // even though KEY_CONTENT_PREFERENCE_SELECT stayed false.
        assertFalse("选择你的兴趣" in MainScreens.dialogTexts())
    }

    @Test
    fun fromTheProfileEditorThePickGoesBackToItUnsaved() {
        // A logged-in user whose profile, per the checks below, shows gender 男 and holds the tags
        // 悬疑 and 古风.
        AccountManager.getInstance().login("10001", "晚风", "晚风")
        val app = RuntimeEnvironment.getApplication()
        ActivityLauncher.start(app, RouteRequest("userCenter").addParams("INTENT_CHECK_EDIT", false))
        // The userCenter route's started intent is built into the editor activity.
        val editor = Robolectric.buildActivity(EditUserInfoActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        assertTrue(AppTestSupport.waitUntil { editor.findViewById<TextView>(R.id.tvGender).text == "男" })

        editor.findViewById<View>(R.id.clGender).performClick()
        // The gender row opens the preference page for a result, not as the first-run dialog.
        val started = shadowOf(editor).nextStartedActivityForResult
        val page = Robolectric.buildActivity(ContentPreferenceActivity::class.java, started.intent).setup().get()
        val root = page.window.decorView
        // The tags load asynchronously, so picking waits until the grid has an adapter.
        assertTrue(AppTestSupport.waitUntil { page.findViewById<GridView>(R.id.tagsView).adapter != null })
        pick(R.id.sexView, "女", root = root)
        pick(R.id.tagsView, "悬疑", "科幻", root = root)
        page.findViewById<View>(R.id.publicLayout).performClick()

        assertTrue(page.isFinishing)
        val result = JsonParser.parseString(shadowOf(page).resultIntent.getStringExtra("userInfo")).asJsonObject
        // Collects the ids of the entries in the named array whose select is 1.
        fun picked(name: String) = result.getAsJsonArray(name).map { it.asJsonObject }.filter { it.get("select").asInt == 1 }.map { it.get("id").asInt }
        // 女 has id 2.
        assertEquals(listOf(2), picked("sexInfo"))
        // the profile had 悬疑 and 古风: 悬疑 is turned off, 科幻 on
        assertEquals(listOf(3, 5), picked("tagInfo"))
        // The page's result is handed back to the editor by hand, as Robolectric does not deliver
        // it.
        shadowOf(editor).receiveResult(started.intent, shadowOf(page).resultCode, shadowOf(page).resultIntent)
        assertEquals("女", editor.findViewById<TextView>(R.id.tvGender).text.toString())
        // This path never stores contentPreference: sex stays 0 even after the editor shows 女.
        assertEquals(0, State.obj("contentPreference").get("sex").asInt)
    }
}
