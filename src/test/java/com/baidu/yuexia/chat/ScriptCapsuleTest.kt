/*
 * Tests the script detail screen's overlay and exits against the local server. setUp signs in and
 * resets the ClickUtils tap timer, and open() builds ScriptDetailActivity from the router's intent
 * and waits for the script model. The tests then tap the capsule, its panel dialog, the chat rows
 * and the pass bar. Results are checked both on screen and in the server's State tables likes,
 * scripts, works and chatThreads, read through likes() and count(). Many taps come after a second
 * of looper time so ClickUtils does not drop them as repeats.
 */
package com.baidu.yuexia.chat

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import com.baidu.newbridge.AccountManager
import com.baidu.newbridge.ActivityLauncher
import com.baidu.newbridge.ClickUtils
import com.baidu.newbridge.RouteRequest
import com.baidu.newbridge.modules.main.main.home.model.chat.SelfTextModel
import com.baidu.newbridge.modules.main.main.home.view.ScriptView
import com.baidu.newbridge.modules.script.backtrace.activity.BackTraceActivity
import com.baidu.newbridge.modules.script.detail.activity.ScriptDetailActivity
import com.baidu.newbridge.modules.ugc.create.activity.UGCCreateActivity
import com.baidu.newbridge.modules.ugc.create.view.UGCInputView
import com.baidu.yuexia.AppTestSupport
import com.baidu.yuexia.R
import com.baidu.yuexia.backend.State
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * The script screen's overlay: the info capsule and its panel (creator, rewind), the like
 * button, and the script screen's own exits.
 */
@RunWith(RobolectricTestRunner::class)
class ScriptCapsuleTest {

    /**
     * Replaced by each open(); tests that open a second script then work on the newest one.
     */
    private lateinit var activity: ScriptDetailActivity
    private lateinit var page: ScriptView

    @Before
    fun setUp() {
        signedInChat()
        // the last tap's time of an earlier test's clock would drop this test's taps
        ClickUtils::class.java.getDeclaredField("lastClickTime").apply { isAccessible = true }.setLong(ClickUtils, 0L)
    }

    private fun open(agentId: String, vararg params: Pair<String, String>) {
        val intent = scriptIntent(agentId, *params)
        activity = Robolectric.buildActivity(ScriptDetailActivity::class.java, intent).setup().get()
        page = activity.findViewById(R.id.scriptView)
        // A non-null script model means the detail reply has arrived; the chat itself may still be
        // loading.
        assertTrue(waitFor { page.scriptPresenter.scriptModel != null })
    }

    /**
     * User ids (yid) of the like rows for one agent, in table order.
     */
    private fun likes(agentId: String) = State.filter("likes") { it.get("agentId").asString == agentId }.map { it.get("yid").asLong }

    /**
     * Throws a NullPointerException if the scripts table has no row for the agent.
     */
    private fun count(agentId: String) = State.find("scripts", "agentId", agentId)!!.get("likeCount").asInt

    /** Opens the capsule's panel (the story, its creator, rewind) and returns its view. */
    private fun openPanel(): View {
        // A second of looper time so the capsule tap is not taken as a repeat of an earlier tap.
        waitFor(1000) { false }
        page.infoCapsuleView.findViewById<View>(R.id.infoLayout).performClick()
        // The panel is the newest dialog. Its root view is reached through creatorLayout, so the
        // panel's layout must contain that view.
        return ShadowDialog.getLatestDialog().findViewById<View>(R.id.creatorLayout).rootView
    }

    @Test
    fun aLikeIsSentOnceAndTakenBack() {
        open("20002")
        val like = page.infoCapsuleView.likeView
        val countTv = like.findViewById<TextView>(R.id.countTv)
        // The seeded like count for 20002 is 86.
        assertTrue(waitFor { countTv.text.toString() == "86" })
        waitFor(1000) { false }
        like.performClick()
        // a second tap at once is dropped
        like.performClick()
        assertTrue(waitFor { likes("20002").isNotEmpty() })
        // Gives a second request, if one was sent, time to arrive, so a single row proves the
        // second tap was dropped.
        AppTestSupport.settle()
        assertEquals(listOf(10001L), likes("20002"))
        // The count goes from 86 to 87 once, not to 88.
        assertEquals(87, count("20002"))
        assertTrue(like.findViewById<View>(R.id.likeIv).isSelected)
        assertEquals("87", countTv.text.toString())
        // Pauses again so the tap that takes the like back is accepted.
        waitFor(1000) { false }
        like.performClick()
        assertTrue(waitFor { likes("20002").isEmpty() })
        // Taking the like back removes the row and returns the count to 86.
        assertEquals(86, count("20002"))
        assertFalse(like.findViewById<View>(R.id.likeIv).isSelected)
    }

    @Test
    fun aDoubleTapOnTheChatLikesButNeverTakesTheLikeBack() {
        open("20002")
        waitFor(1000) { false }
        val rows = page.recyclerView
        // a finger's double tap on a chat row, through the window: 100 ms between the two taps
        fun doubleTap(row: View) {
            // Window coordinates of the row, so events dispatched to the decor view land at the
            // row's centre.
            val at = IntArray(2).also { row.getLocationInWindow(it) }
            for (n in 1..2) {
                // Both events of one tap share this down time, as a real gesture does.
                val down = SystemClock.uptimeMillis()
                for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
                    val event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action,
                        at[0] + row.width / 2f, at[1] + row.height / 2f, 0)
                    activity.window.decorView.dispatchTouchEvent(event)
                    event.recycle()
                }
                // 100 ms of wall and looper time passes between the first tap's up and the second
                // tap's down; none follows the second tap.
                if (n == 1) AppTestSupport.settle(100)
            }
        }
        assertTrue(rows.childCount > 0)
        // The first double tap goes to the last attached row and adds the like.
        doubleTap(rows.getChildAt(rows.childCount - 1))
        assertTrue(waitFor { likes("20002").isNotEmpty() })
        assertTrue(page.infoCapsuleView.likeView.findViewById<View>(R.id.likeIv).isSelected)
        for (i in 0 until rows.childCount) {
            Thread.sleep(400)
            doubleTap(rows.getChildAt(i))
            AppTestSupport.settle()
        }
        // After every row has been double-tapped again, there is still a single like and the count
        // is 87, so a repeated double tap never removes the like.
        assertEquals(listOf(10001L), likes("20002"))
        assertEquals(87, count("20002"))
    }

    @Test
    fun aScriptLikedBeforeShowsLikedAndLoggedOutALikeAsksForTheLogin() {
        open("20001")
        // In the seed the signed-in user has already liked 20001, so the heart starts selected.
        assertTrue(page.infoCapsuleView.likeView.findViewById<View>(R.id.likeIv).isSelected)
        // Logging out before opening the second script makes its like tap ask for a login.
        AccountManager.getInstance().logout()
        open("20002")
        waitFor(1000) { false }
        page.infoCapsuleView.likeView.performClick()
        val started = shadowOf(activity).nextStartedActivity
        // The class name doubles as the failure message, so a failure shows which activity
        // started.
        assertTrue(started.component!!.className, started.component!!.className.contains("Login"))
        AppTestSupport.settle()
        // A logged-out tap adds no like row.
        assertTrue(likes("20002").isEmpty())
    }

    @Test
    fun theCreatorTapOpensTheAuthorsPage() {
        open("20001")
        val panel = openPanel()
        assertEquals("青柠", panel.findViewById<TextView>(R.id.creatorTv).text.toString())
        panel.findViewById<View>(R.id.creatorLayout).performClick()
        val started = shadowOf(activity).nextStartedActivity
        val expected = RouteRequest("userCenter").also { it.setPage("other") }
        // Compares only components, built through the router for userCenter/other, so the test
        // does not depend on the class name.
        assertEquals(ActivityLauncher.createIntent(activity, expected)!!.component, started.component)
        assertEquals("10002", started.getStringExtra("yid"))
        assertEquals("青柠", started.getStringExtra("yname"))
        assertEquals("20001", started.getStringExtra("agentId"))
    }

    @Test
    fun thePanelsShareOpensTheSharePanel() {
        open("20001")
        val panel = openPanel()
        val panelDialog = ShadowDialog.getLatestDialog()
        panel.findViewById<View>(R.id.shareLayout).performClick()
        // The share tap closes the panel first; the share panel must be a different dialog object
        // and must be showing.
        assertFalse(panelDialog.isShowing)
        assertTrue(waitFor { ShadowDialog.getLatestDialog().let { it !== panelDialog && it.isShowing } })
    }

    @Test
    fun theAuthorEditsAndDeletesTheirScriptFromThePanel() {
        open("20001")
        val other = openPanel()
        // Script 20001's creator is user 10002 and the signed-in user is 10001, so edit and delete
        // stay hidden; on 20003 the edit tap works.
        assertEquals(View.GONE, other.findViewById<View>(R.id.editLayout).visibility)
        assertEquals(View.GONE, other.findViewById<View>(R.id.deleteLayout).visibility)
        open("20003")
        openPanel().findViewById<View>(R.id.editLayout).performClick()
        val edit = shadowOf(activity).nextStartedActivity
        assertEquals(ActivityLauncher.createIntent(activity, RouteRequest("ugc"))!!.component, edit.component)
        assertEquals("20003", edit.getStringExtra("agentId"))
        // the creation page shows the published script's own content
        val create = Robolectric.buildActivity(UGCCreateActivity::class.java, edit).setup().get()
        assertTrue(waitFor { create.findViewById<UGCInputView>(R.id.createNameInput).inputContentString == "星港来信" })
        assertEquals("舰长示意你接通频道。", create.findViewById<UGCInputView>(R.id.createPrologueInput).getText())
        // activity is still the 20003 detail screen, so its panel is opened again, this time to
        // delete.
        openPanel().findViewById<View>(R.id.deleteLayout).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.confirm_positive).performClick()
        assertTrue(waitFor { activity.isFinishing })
        // Deleting sets the script's status to -1 instead of removing its row, and it removes the
        // script's works rows.
        assertEquals(-1, State.find("scripts", "agentId", "20003")!!.get("status").asInt)
        assertTrue(State.filter("works") { it.get("agentId").asString == "20003" }.isEmpty())
    }

    @Test
    fun rewindRestartsTheChatFromThePickedMessage() {
        open("20002")
        openPanel().findViewById<View>(R.id.backLayout).performClick()
        // Chooses to pick a message in the rewind dialog, which starts the back-trace page.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.selectPositionTv).performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(BackTraceActivity::class.java.name, started.component!!.className)
        assertEquals("20002", started.getStringExtra("agentId"))
        val back = Robolectric.buildActivity(BackTraceActivity::class.java, started).setup().get()
        val backPage = back.findViewById<ScriptView>(R.id.scriptView)
        val restart = back.findViewById<View>(R.id.rlRestart)
        assertTrue(waitFor { AppTestSupport.shownTexts(backPage.recyclerView).any { it.contains("此案牵连甚广。") } })
        // Restart stays unclickable until a message is ticked.
        assertFalse(restart.isClickable)
        // the box of the user's message "我想去城西看看。"
        val at = backPage.scriptPresenter.chatItems.indexOfFirst { it is SelfTextModel && it.text == "我想去城西看看。" }
        // Scrolls so the row gets a view holder; findViewHolderForAdapterPosition returns null for
        // positions that are not laid out.
        backPage.recyclerView.scrollToPosition(at)
        // Looper time for the layout that follows the scroll.
        waitFor(500) { false }
        backPage.recyclerView.findViewHolderForAdapterPosition(at)!!.itemView.findViewById<CheckBox>(R.id.checkBox).performClick()
        assertTrue(waitFor { restart.isClickable })
        restart.performClick()
        val confirm = ShadowDialog.getLatestDialog()
        assertEquals("确认从这句话重新开始？", confirm.findViewById<TextView>(R.id.confirmTitleTv).text.toString())
        confirm.findViewById<View>(R.id.confirmCommitTv).performClick()
        assertTrue(back.isFinishing)
        // The result code 100 and the msg extra are what is handed back; receiveResult delivers
        // them as the system would after the page closes.
        assertEquals(100, shadowOf(back).resultCode)
        val result = shadowOf(back).resultIntent
        assertEquals("我想去城西看看。", result.getStringExtra("msg"))
        shadowOf(activity).receiveResult(started, 100, result)
        // the chat now ends with that message sent again and its new reply
        assertTrue(waitFor {
            // The user messages before the picked one stay, the picked one is sent again, and no
            // later ones remain.
            val items = page.scriptPresenter.chatItems.filterIsInstance<SelfTextModel>().map { it.text }
            items == listOf("这案子是哪一年的？", "当年的证人还在吗？", "我想去城西看看。") &&
                AppTestSupport.shownTexts(page.recyclerView).any { it.contains("你说「我想去城西看看。」") }
        })
        val rounds = State.find("chatThreads", "agentId", "20002")!!.getAsJsonArray("rounds")
        // The server's thread for 20002 holds 4 rounds after the restart.
        assertEquals(4, rounds.size())
    }

    @Test
    fun backFromAScriptOpenedWithBackMainGoesToTheMineTab() {
        // backMain "1" is what routes the back press to the main screen.
        open("20001", "backMain" to "1")
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
        val started = shadowOf(activity).nextStartedActivity
        val main = ActivityLauncher.createIntent(activity, RouteRequest("main"))!!
        assertEquals(main.component, started.component)
        // The main screen is opened on its "mine" tab.
        assertEquals("mine", started.getStringExtra("tab"))
    }

    /**
     * Sends the two texts that pass script 20001, waiting for each bubble in the data.
     */
    private fun pass() {
        for (text in listOf("我去开门", "钥匙呢")) {
            sendText(activity, page, text)
            assertTrue(waitFor { page.scriptPresenter.chatItems.any { it is SelfTextModel && it.text == text } })
        }
        // passView showing marks the script as passed.
        assertTrue(waitFor { activity.findViewById<View>(R.id.passView).visibility == View.VISIBLE })
    }

    @Test
    fun afterThePassTheBottomBarsAgainStartsTheScriptOver() {
        open("20001")
        pass()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.passBottomView).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.inputView).visibility)
        activity.findViewById<View>(R.id.bottomAgain).performClick()
        // Chooses to restart from the beginning, then confirms in the next dialog.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.startPositionTv).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.confirmCommitTv).performClick()
        // With no user messages left, the chat has started over.
        assertTrue(waitFor { page.scriptPresenter.chatItems.none { it is SelfTextModel } })
        assertTrue(waitFor { AppTestSupport.shownTexts(page.recyclerView).any { it.contains("门外站着一个浑身湿透的人。") } })
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.inputView).visibility)
        // The server's thread for 20001 is no longer marked passed.
        assertFalse(State.find("chatThreads", "agentId", "20001")!!.get("passed").asBoolean)
    }

    @Test
    fun afterThePassNextClosesTheScriptScreen() {
        open("20001")
        pass()
        activity.findViewById<View>(R.id.nextLayout).performClick()
        // Next finishes the script screen.
        assertTrue(activity.isFinishing)
    }
}
