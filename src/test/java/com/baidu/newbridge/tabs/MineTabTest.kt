/*
 * Exercises the mine tab for a signed-in user: the header counts, the works list, and the
 * long-press menu's delete, pin and share actions, plus how results from the script detail,
 * settings and relation screens flow back into the tab. Rows are found by title through TabLists,
 * and stored reads the backend's works record for an agentId, so each action is checked both on
 * screen and in the backend state. Dialogs are driven by their texts with TabLists.tap and
 * confirm, and toasts are read from ShadowToast. openMine waits until a known published work is
 * listed, so each case starts from a loaded list.
 */
package com.baidu.newbridge.tabs

import android.app.Activity
import android.content.ClipboardManager
import android.content.Intent
import android.widget.TextView
import android.view.View
import com.baidu.newbridge.AccountManager
import com.baidu.newbridge.modules.main.MainFastActivity
import com.baidu.newbridge.modules.main.main.set.activity.SettingActivity
import com.baidu.newbridge.modules.script.detail.activity.ScriptDetailActivity
import com.baidu.newbridge.modules.main.main.mine.view.WorksListItemView
import com.baidu.newbridge.modules.main.main.mine.view.WorksListView
import com.baidu.newbridge.modules.relation.activity.UserRelationActivity
import com.baidu.newbridge.modules.usercenter.activity.AuthorActivity
import com.baidu.yuexia.AppTestSupport
import com.baidu.yuexia.R
import com.baidu.yuexia.backend.State
import com.google.gson.JsonObject
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MineTabTest {

    @Before
    fun setUp() = TabLists.signIn()

    @After
    fun tearDown() = MainScreens.finishAll()

    private fun openMine(): MainFastActivity {
        val activity = TabLists.openTab("mine")
        // 星港来信 is work 20003, so its row shows that the list has loaded.
        assertTrue(AppTestSupport.waitUntil { titles(activity).contains("星港来信") })
        return activity
    }

    /**
     * Row titles in display order, with the draft-box row first.
     */
    private fun titles(activity: MainFastActivity) = TabLists.rowTitles<WorksListItemView>(TabLists.page(activity))

    private fun work(activity: MainFastActivity, name: String) = TabLists.row<WorksListItemView>(TabLists.page(activity), name)

    private fun worksList(activity: MainFastActivity) = activity.findViewById<WorksListView>(R.id.worksPageListView)

    /**
     * Returns null once the work is gone from the backend's works list.
     */
    private fun stored(agentId: String): JsonObject? = State.find("works", "agentId", agentId)

    @Test
    fun headerAndWorksThenDeleteOne() {
        val activity = openMine()
        val shown = AppTestSupport.shownTexts(TabLists.page(activity))
        assertTrue(shown.containsAll(listOf("晚风", "ID：10001", "作品")))
        // follows, fans, chats and likes of 10001's published scripts in the stand-in
        assertEquals(listOf("1", "1", "95", "40"), listOf(R.id.followNumsTv, R.id.fansNumsTv, R.id.viewsNumsTv, R.id.zanNumsTv)
            .map { activity.findViewById<TextView>(it).text.toString() })
        // The draft-box row heads the list, followed by the draft 20004 and the published 20003.
        assertEquals(listOf("草稿箱（1）", "放学后的社团", "星港来信"), titles(activity))

        // A long press opens the action menu. Delete then opens a confirmation whose texts are
        // checked before confirming.
        work(activity, "星港来信").performLongClick()
        TabLists.tap("删除")
        assertEquals(listOf("确定删除该作品？", "删除后将无法恢复", "取消", "删除"), TabLists.dialogTexts())
        TabLists.confirm()
        assertTrue(AppTestSupport.waitUntil { !titles(activity).contains("星港来信") })
        // The toast is checked after the row is gone, once the delete has been answered.
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast())
        // The delete reached the backend, and the works record is gone.
        assertNull(stored("20003"))
        // the deleted work's script leaves the feed
        assertEquals(-1, State.find("scripts", "agentId", "20003")!!.get("status").asInt)
    }

    @Test
    fun pinMovesAWorkUpAndShareOffersItsLink() {
        val activity = openMine()
        work(activity, "星港来信").performLongClick()
        // A published work's menu offers share and pin as well as edit and delete, in this order.
        assertEquals(listOf("分享", "置顶", "编辑", "删除", "取消"), TabLists.dialogTexts())
        TabLists.tap("置顶")
        assertTrue(AppTestSupport.waitUntil { titles(activity) == listOf("草稿箱（1）", "星港来信", "放学后的社团") })
        assertEquals("置顶成功", ShadowToast.getTextOfLatestToast())
        // Pinning sets top to 1 in the backend and moves the row up with its top tag shown.
        assertEquals(1, stored("20003")!!.get("top").asInt)
        assertEquals(View.VISIBLE, work(activity, "星港来信").findViewById<View>(R.id.topTag).visibility)

        work(activity, "星港来信").performLongClick()
        // Reopened, the menu offers unpin in place of pin, so it follows the row's pinned state.
        assertTrue(TabLists.dialogTexts().contains("取消置顶"))
        TabLists.tap("分享")
        assertTrue(TabLists.dialogTexts().contains("复制链接"))
        // Copy link puts the work's share link on the clipboard, ending in its agentId.
        TabLists.tap("复制链接")
        val clipboard = activity.getSystemService(ClipboardManager::class.java)
        assertTrue(clipboard.primaryClip!!.getItemAt(0).text.toString()
            .endsWith("share.example/amuse/agent?id=20003&fromsource=share_back"))
    }

    @Test
    fun aDraftIsCheckedBeforePreviewAndOffersNoShareOrPin() {
        val activity = openMine()
        // Clicking a draft opens a notice instead of the preview. Confirming it opens the editor
        // on that draft's agentId.
        work(activity, "放学后的社团").performClick()
        assertTrue(AppTestSupport.waitUntil { TabLists.dialogTexts().contains("作品未发布") })
        assertTrue(TabLists.dialogTexts().contains("《放学后的社团》还在草稿中，发布后才能预览"))
        TabLists.confirm()
        val editor = shadowOf(activity).nextStartedActivity
        assertEquals("com.baidu.newbridge.modules.ugc.create.activity.UGCCreateActivity", editor.component!!.className)
        assertEquals("20004", editor.getStringExtra("agentId"))

        work(activity, "放学后的社团").performLongClick()
        // A draft's menu holds only edit, delete and cancel.
        assertEquals(listOf("编辑", "删除", "取消"), TabLists.dialogTexts())
    }

    @Test
    fun atMostThreeWorksArePinned() {
        // Two pinned published works of 10001 are added. Together with 20004 below, that makes
        // three pins.
        for (id in listOf("20001", "20002")) {
            State.list("works").add(JsonObject().apply {
                addProperty("agentId", id); addProperty("yid", 10001); addProperty("type", 1)
                addProperty("status", 1); addProperty("top", 1); addProperty("time", 1710000000)
            })
        }
        // 20004 is marked published and pinned as well.
        stored("20004")!!.addProperty("status", 1)
        stored("20004")!!.addProperty("top", 1)
        val activity = TabLists.openTab("mine")
        assertTrue(AppTestSupport.waitUntil { titles(activity).contains("放学后的社团") })
        // the unpinned work is last: scrolled to
        worksList(activity).listView.setSelection(5)
        AppTestSupport.settle(100)
        work(activity, "星港来信").performLongClick()
        TabLists.tap("置顶")
        // A fourth pin is refused with a toast. After a settle, 20003 still has top 0.
        assertEquals("最多可以置顶3个作品", ShadowToast.getTextOfLatestToast())
        AppTestSupport.settle(200)
        assertEquals(0, stored("20003")!!.get("top").asInt)

        // unpinning is always allowed
        worksList(activity).listView.setSelection(0)
        AppTestSupport.settle(100)
        work(activity, "放学后的社团").performLongClick()
        TabLists.tap("取消置顶")
        assertTrue(AppTestSupport.waitUntil { ShadowToast.getTextOfLatestToast() == "已取消置顶" })
        assertEquals(0, stored("20004")!!.get("top").asInt)
    }

    /** 关注 and 粉丝 open 10001's lists of as many as they count (10002 both follows and is followed); a row opens the user's page. */
    @Test
    fun followAndFansOpenTheirLists() {
        val activity = openMine()
        // open clicks a count and checks that a relation screen was requested. It then builds that
        // screen from the intent and waits for the known related user's row.
        fun open(id: Int): View {
            activity.findViewById<View>(id).performClick()
            val intent = shadowOf(activity).nextStartedActivity
            assertEquals(UserRelationActivity::class.java.name, intent?.component?.className)
            val list = Robolectric.buildActivity(UserRelationActivity::class.java, intent).setup().get()
            assertTrue(AppTestSupport.waitUntil { AppTestSupport.shownTexts(list.window.decorView).contains("青柠") })
            return list.window.decorView
        }
        // the tab's counts are what the lists hold
        val (followNum, fanNum) = listOf(R.id.followNumsTv, R.id.fansNumsTv).map { activity.findViewById<TextView>(it).text.toString() }
        val follows = open(R.id.followLayout)
        assertEquals(listOf("关注", "我的关注($followNum)", "最近关注", "青柠", "互相关注"), AppTestSupport.shownTexts(follows).take(5))
        TabLists.tap("青柠", follows)
        // The author page is read from the application's started queue, with the row user's yid as
        // its extra.
        val author = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(AuthorActivity::class.java.name, author.component!!.className)
        assertEquals("10002", author.getStringExtra("yid"))
        // The fans list has no recent-follows heading, so only four texts are compared.
        assertEquals(listOf("粉丝", "我的粉丝($fanNum)", "青柠", "互相关注"), AppTestSupport.shownTexts(open(R.id.fansNumLayout)).take(4))
    }

    @Test
    fun logoutInSettingsGoesBackToTheHomeTab() {
        val activity = openMine()
        // Settings is started for a result. The test builds it from that intent, logs out there
        // and hands its result code back to the tab.
        activity.findViewById<View>(R.id.settingIv).performClick()
        val started = shadowOf(activity).nextStartedActivityForResult
        val settings = Robolectric.buildActivity(SettingActivity::class.java, started.intent).setup().get()
        settings.findViewById<View>(R.id.logoutLayout).performClick()
        TabLists.confirm()
        assertTrue(AppTestSupport.waitUntil { settings.isFinishing })
        assertFalse(AccountManager.getInstance().isLogin())
        // The code is whatever settings set before finishing, and receiving it sends the main
        // screen back to home.
        shadowOf(activity).receiveResult(started.intent, shadowOf(settings).resultCode, null)
        AppTestSupport.settle(100)
        assertEquals(MainFastActivity.TAB_HOME, activity.getTabManager().getCurrentTab())
    }

    @Test
    fun aPublishedWorkOpensItsScriptWhoseResultUpdatesTheRow() {
        val activity = openMine()
        // A published work opens its script detail for a result, carrying its agentId.
        work(activity, "星港来信").performClick()
        val script = shadowOf(activity).nextStartedActivityForResult
        assertEquals(ScriptDetailActivity::class.java.name, script.intent.component!!.className)
        assertEquals("20003", script.intent.getStringExtra("agentId"))
        // liked there once: one more like and one more chat
        shadowOf(activity).receiveResult(script.intent, Activity.RESULT_OK, Intent().putExtra("INTENT_LIKE_CHANGE_COUNT", 1))
        // The row's 95 chats and 40 likes each rise by the extra's 1, to 96 and 41, checked at
        // once with no wait.
        assertEquals(listOf("96", "41"), listOf(R.id.viewsNumTv1, R.id.zanNumTv1)
            .map { work(activity, "星港来信").findViewById<TextView>(it).text.toString() })

        // deleted there: the row goes
        work(activity, "星港来信").performClick()
        val again = shadowOf(activity).nextStartedActivityForResult
        // A delete flag in the result removes the row.
        shadowOf(activity).receiveResult(again.intent, Activity.RESULT_OK, Intent().putExtra("INTENT_DELETE", true))
        assertTrue(AppTestSupport.waitUntil { !titles(activity).contains("星港来信") })
    }

    @Test
    fun refusedDeleteKeepsTheRowAndNoWorksSaysSo() {
        // a work deleted elsewhere: the server refuses, the row stays
        val activity = openMine()
        // The work is removed from the backend while its row is still shown.
        State.remove("works", "agentId", "20003")
        work(activity, "星港来信").performLongClick()
        TabLists.tap("删除")
        TabLists.confirm()
        // The refused delete shows the backend's message as a toast, and the row stays.
        assertTrue(AppTestSupport.waitUntil { ShadowToast.getTextOfLatestToast() == "作品不存在" })
        assertTrue(titles(activity).contains("星港来信"))

        // With every work of 10001 removed, a forced reload shows the empty-list message.
        State.remove("works", "yid", 10001)
        val list = worksList(activity)
        list.loadData(true)
        assertTrue(AppTestSupport.waitUntil { AppTestSupport.shownTexts(list).contains("还没有作品，快去创作吧~") })
        // Even the draft-box row is gone once there are no works.
        assertEquals(emptyList<String>(), titles(activity))
    }

    @Test
    fun aFailedLoadOffersRetry() {
        val activity = MainScreens.startWithFeed()
        // The tab is first opened offline, so the list shows its retry text. The tap comes after
        // leaving offline, so the retry loads the works.
        TabLists.offline {
            MainScreens.tab(activity, "mine").performClick()
            assertTrue(AppTestSupport.waitUntil { AppTestSupport.shownTexts(worksList(activity)).contains("重新加载") })
        }
        TabLists.tap("重新加载", worksList(activity))
        assertTrue(AppTestSupport.waitUntil { titles(activity).contains("星港来信") })
    }
}
