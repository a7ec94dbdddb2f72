/*
 * Robolectric tests of the message tab on MainFastActivity. They cover the history list of notice
 * and chat rows, the likes list, and the system and interactive notice pages a row opens. setUp
 * signs in through TabLists, and tearDown closes every screen through MainScreens.finishAll. Rows
 * are found by their name views and read as text with any shown unread badge in brackets. The
 * tests change the State backend's history, messages and likes lists, then wait for the screen to
 * catch up. Pages a row starts are read from the main activity's shadow and built with
 * Robolectric, so their own loading can be checked.
 */
package com.baidu.newbridge.tabs

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.baidu.crm.customui.tab.SelectTabView
import com.baidu.newbridge.EventBusHelper
import com.baidu.newbridge.modules.interactive.activity.InteractiveMsgActivity
import com.baidu.newbridge.modules.main.MainFastActivity
import com.baidu.newbridge.modules.main.main.event.RefreshHistoryEvent
import com.baidu.newbridge.modules.main.main.mine.fragment.HistoryListView
import com.baidu.newbridge.modules.main.main.mine.fragment.LikeListView
import com.baidu.newbridge.modules.main.main.mine.fragment.MineBaseView
import com.baidu.newbridge.modules.notification.activity.SystemMsgActivity
import com.baidu.yuexia.AppTestSupport
import com.baidu.yuexia.R
import com.baidu.yuexia.backend.State
import com.google.gson.JsonObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MsgTabTest {

    @Before
    fun setUp() = TabLists.signIn()

    @After
    fun tearDown() = MainScreens.finishAll()

    /**
     * single() fails the test if the current page shows no list of that type, or more than one.
     */
    private inline fun <reified T : MineBaseView> list(activity: MainFastActivity): T =
        TabLists.shown<T>(TabLists.page(activity)).single()

    /** The row names of a page, with the unread badge of each that shows one. */
    private fun rows(page: View): List<String> = TabLists.shown<View>(page).filter { it.id == R.id.nameTv }.map { name ->
        val row = name.parent.parent as View
        // The row is the name view's grandparent, and a badge that is not shown adds nothing, so a
        // row with one unread reads as Name(1) and a read row reads as just Name.
        val badge = row.findViewById<TextView>(R.id.countTv)
        (name as TextView).text.toString() + if (badge.isShown) "(" + badge.text + ")" else ""
    }

    /**
     * Picks the first shown name view with that text, and it throws NoSuchElementException when no
     * row matches.
     */
    private fun row(page: View, name: String): View =
        TabLists.shown<TextView>(page).first { it.id == R.id.nameTv && it.text.toString() == name }.parent.parent as View

    private fun openHistory(): MainFastActivity {
        val activity = TabLists.openTab("msg")
        // Four rows means the two notice rows plus the two chats, and the assert message prints
        // rows and shown texts so a timeout shows what was on screen.
        val ok = AppTestSupport.waitUntil { rows(list<HistoryListView>(activity)).size == 4 }
        assertTrue("rows " + rows(list<HistoryListView>(activity)) + " texts " + AppTestSupport.shownTexts(list<HistoryListView>(activity)), ok)
        return activity
    }

    @Test
    fun historyListsTheNoticesAndChatsAndRemovesOne() {
        val activity = openHistory()
        val history = list<HistoryListView>(activity)
        // the interactive and system rows lead, with the unread counts of the stand-in's messages
        assertEquals(listOf("互动通知(1)", "系统通知(1)", "雨夜旅馆(1)", "长安小吏"), rows(history))
        assertTrue(AppTestSupport.shownTexts(history).containsAll(listOf("青柠 关注了你", "欢迎来到阅夏", "县令把案卷推到你面前。")))

        // the notice rows can't be removed
        row(history, "系统通知").performLongClick()
        // A long click on a notice row opens no dialog.
        assertNull(MainScreens.shownDialog())

        row(history, "长安小吏").performLongClick()
        // A long click on a chat row opens a confirm dialog, and confirming it removes the row and
        // the history record for agentId 20002.
        assertEquals(listOf("删除聊天记录", "删除后将不在聊过列表中展示", "取消", "删除"), TabLists.dialogTexts())
        TabLists.confirm()
        assertTrue(AppTestSupport.waitUntil { !rows(history).contains("长安小吏") })
        assertTrue(State.filter("history") { it.get("agentId").asString == "20002" }.isEmpty())
    }

    @Test
    fun aChatRowOpensItsScriptAndIsRead() {
        val activity = openHistory()
        val history = list<HistoryListView>(activity)
        // Clicking a chat row starts the script detail page with that chat's agentId.
        row(history, "雨夜旅馆").performClick()
        val script = shadowOf(activity).nextStartedActivity
        assertEquals("com.baidu.newbridge.modules.script.detail.activity.ScriptDetailActivity", script.component!!.className)
        assertEquals("20001", script.getStringExtra("agentId"))
        assertTrue(AppTestSupport.waitUntil { rows(history).contains("雨夜旅馆") })
        // The chat row stays in the list, and its history record's unread count drops to 0.
        assertTrue(AppTestSupport.waitUntil { State.find("history", "agentId", "20001")!!.get("unread").asInt == 0 })
    }

    @Test
    fun likesTabListsTheLikedScripts() {
        val activity = openHistory()
        // The like tab is chosen by its tag, and settle lets the tab swap run before the list is
        // looked up.
        activity.findViewById<SelectTabView>(R.id.msgTabView).findTabByTag("like").performClick()
        AppTestSupport.settle(200)
        val likes = list<LikeListView>(activity)
        assertTrue(AppTestSupport.waitUntil { rows(likes) == listOf("雨夜旅馆") })
        assertTrue(AppTestSupport.shownTexts(likes).contains("暴雨封山，旅馆里每个人都藏着秘密。"))

        // Removing the only liked script and reloading with getData leaves the list showing its
        // empty text.
        State.remove("likes", "yid", 10001)
        likes.getData()
        assertTrue(AppTestSupport.waitUntil { AppTestSupport.shownTexts(likes).contains("还没有赞过的剧本~") })
    }

    /** Builds the screen a row started with startActivity. */
    private inline fun <reified T : Activity> started(activity: Activity): T {
        // Fails if no intent was started or if it is for another class, and setup makes the page
        // run its own loading.
        val intent: Intent = shadowOf(activity).nextStartedActivity
        assertEquals(T::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(T::class.java, intent).setup().get()
    }

    @Test
    fun noticeRowsOpenTheirListsAndTheCountsClear() {
        val activity = openHistory()
        val history = list<HistoryListView>(activity)
        // a chat arrives meanwhile: the system list's first page has the history load again
        State.list("history").add(JsonObject().apply {
            // This record's agent has no row yet, so its row appears only once the history loads
            // again.
            addProperty("yid", 10001); addProperty("agentId", "20003"); addProperty("lastMsg", "舰长示意你接通频道。")
            addProperty("time", 1718500000); addProperty("unread", 0)
        })

        row(history, "系统通知").performClick()
        val system = started<SystemMsgActivity>(activity)
        assertTrue(AppTestSupport.waitUntil { AppTestSupport.shownTexts(system.window.decorView).contains("开始你的第一段故事吧。") })
        // Opening the system list marks message m1 read in State.
        assertEquals(1, State.find("messages", "msgId", "m1")!!.get("read").asInt)
        // The system row loses its badge, and the newly added chat now shows as the third row.
        assertTrue(AppTestSupport.waitUntil { rows(history).take(3) == listOf("互动通知(1)", "系统通知", "星港来信") })

        row(history, "互动通知").performClick()
        val interactive = started<InteractiveMsgActivity>(activity)
        assertTrue(AppTestSupport.waitUntil {
            AppTestSupport.shownTexts(interactive.window.decorView).containsAll(listOf("互动通知", "青柠", "关注了你", "赞了你的作品"))
        })
        // Opening the interactive list marks m2 read, and after that the interactive row shows no
        // badge.
        assertEquals(1, State.find("messages", "msgId", "m2")!!.get("read").asInt)
        assertTrue(AppTestSupport.waitUntil { rows(history)[0] == "互动通知" })
    }

    @Test
    fun aChatElsewhereReloadsTheHistoryWhenTheTabShowsAgain() {
        val activity = openHistory()
        // settle gives the tab time to load before the test leaves it.
        AppTestSupport.settle(300)
        MainScreens.tab(activity, "home").performClick()
        AppTestSupport.settle(300)
        // leaving the tab records its page end
        val logs = ShadowLog.getLogsForTag("StatisticsUtil")
        // Leaving the tab writes a page_end event for message_tab to the StatisticsUtil log.
        assertTrue(logs.any { it.msg.contains("\"type\":\"page_end\",\"page\":\"message_tab\"") })
        State.list("history").add(JsonObject().apply {
            addProperty("yid", 10001); addProperty("agentId", "20003"); addProperty("lastMsg", "舰长示意你接通频道。")
            addProperty("time", 1718500000); addProperty("unread", 0)
        })
        // The event is posted while the tab is hidden, and the new row is expected once the msg
        // tab is shown again.
        EventBusHelper.getDefault().post(RefreshHistoryEvent())
        MainScreens.tab(activity, "msg").performClick()
        assertTrue(AppTestSupport.waitUntil { rows(list<HistoryListView>(activity)).contains("星港来信") })
    }

    @Test
    fun offlineTheHistoryKeepsTheLastListAndTheNoticeListsShowTheError() {
        // A first online visit fills the history, then a fresh main screen is started for the
        // offline part.
        openHistory()
        MainScreens.finishAll()
        val activity = MainScreens.startWithFeed()
        TabLists.offline {
            MainScreens.tab(activity, "msg").performClick()
            AppTestSupport.settle(500)
            val history = list<HistoryListView>(activity)
            // Offline, the history still shows the rows from the earlier visit and no reload
            // button.
            assertEquals(listOf("互动通知(1)", "系统通知(1)", "雨夜旅馆(1)", "长安小吏"), rows(history))
            assertFalse(AppTestSupport.shownTexts(history).contains("重新加载"))

            // a removal that can't reach the server tells so and keeps the row
            val toasts = ShadowToast.shownToastCount()
            row(history, "长安小吏").performLongClick()
            TabLists.confirm()
            assertTrue(AppTestSupport.waitUntil { ShadowToast.shownToastCount() > toasts })
            assertTrue(rows(history).contains("长安小吏"))

            row(history, "系统通知").performClick()
            val system = started<SystemMsgActivity>(activity)
            // Unlike the history, the system list shows its reload button when offline.
            assertTrue(AppTestSupport.waitUntil { AppTestSupport.shownTexts(system.window.decorView).contains("重新加载") })
        }
    }

    @Test
    fun noSystemMessagesSaysSo() {
        // Removes every message of type system before the tab first loads.
        State.remove("messages", "type", "system")
        val activity = openHistory()
        // the system row stays, with its placeholder
        assertTrue(AppTestSupport.shownTexts(list<HistoryListView>(activity)).contains("暂无新通知"))
        row(list<HistoryListView>(activity), "系统通知").performClick()
        val system = started<SystemMsgActivity>(activity)
        // The system page itself shows its empty text.
        assertTrue(AppTestSupport.waitUntil {
            AppTestSupport.shownTexts(system.window.decorView).contains("这里空空如也，快去探索其他功能吧~")
        })
    }
}
