/*
 * Tests drive the character creation page from the mine tab or the ugc route, and check what the
 * backend State holds afterwards. Each test starts from UgcFlow.setUp, with a signed-in user and
 * the seeded State. Pages are started from the Intents that earlier pages queued on their
 * Robolectric shadows. Every click is followed by a wait for looper time, so asynchronous answers
 * land before an assertion reads a view, a toast or a State list. The seeded State already holds
 * one draft, which is why counts start at 1 and a new save makes 2.
 */
package com.baidu.newbridge.modules.ugc

import android.app.Activity
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import com.baidu.newbridge.modules.main.MainTabManager
import com.baidu.newbridge.modules.main.main.mine.view.WorksListItemView
import com.baidu.newbridge.modules.ugc.create.activity.UGCCreateActivity
import com.baidu.newbridge.modules.ugc.create.view.UGCInputView
import com.baidu.newbridge.tabs.TabLists
import com.baidu.yuexia.AppTestSupport.shownTexts
import com.baidu.yuexia.R
import com.baidu.yuexia.backend.State
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The creation page: opened from the tab bar's create item or route ugc (with agentId to edit a
 * draft), AI help-write of a field, drafts saved and published, and the checks of its inputs.
 */
@RunWith(RobolectricTestRunner::class)
class UgcCreateTest {

    @Before
    fun setUp() = UgcFlow.setUp()

    @After
    fun tearDown() = UgcFlow.tearDown()

    /**
     * Looks up a UGCInputView by id. The return type fixes the type parameter of findViewById.
     */
    private fun Activity.input(id: Int): UGCInputView = findViewById(id)

    /**
     * Returns the field's error tip only while it is actually shown. A tip that is laid out but
     * hidden counts as null, so assertEquals(null, ...) means no visible tip.
     */
    private fun UGCInputView.error(): TextView? = findViewById<TextView>(R.id.errorTipTv).takeIf { it.isShown }

    @Test
    fun createItemOpensPageWhereDraftIsSavedAndTheDraftBoxReopensIt() {
        val main = UgcFlow.mineTab()
        // The draft box label carries the draft count. The seeded State starts with one draft.
        assertTrue(shownTexts(main.get().window.decorView).contains("草稿箱（1）"))
        // The create item is found by its view tag rather than an id.
        UgcFlow.click(main.get().window.decorView.findViewWithTag(MainTabManager.TAG_CREATE))
        // The main page is paused and stopped so that UgcFlow.backTo can later restart it, since
        // restart needs a stopped activity.
        main.pause().stop()
        // The tab click only queued an Intent on the shadow. Building it here is what actually
        // runs the creation page.
        val create = UgcFlow.start(shadowOf(main.get()).nextStartedActivity)
        assertTrue(create is UGCCreateActivity)

        create.input(R.id.createNameInput).setText("林间旅人")
        create.input(R.id.createCharacterInput).setText("寡言")
        UgcFlow.click(create.findViewById(R.id.createCharacterAiTv))
        // AI help-write fills the character field. The result must begin with the name, a
        // full-width comma and the typed text, for example "林间旅人，寡言". The wait uses the default of
        // up to 15 s of looper time.
        assertTrue(UgcFlow.until { create.input(R.id.createCharacterInput).inputContentString.startsWith("林间旅人，寡言") })

        UgcFlow.click(create.findViewById(R.id.createSaveDraftTv))
        assertTrue(UgcFlow.until { UgcFlow.toasted("草稿保存成功") })
        // The draft just saved is the last entry in ugcDrafts, after the seeded one.
        val draft = State.list("ugcDrafts").last().asJsonObject
        assertEquals("林间旅人", draft.get("name").asString)
        assertTrue(draft.get("character").asString.startsWith("林间旅人，寡言"))
        // The saved draft's agent_id links it to a works entry, whose latestDraft flag is now set
        // to 1.
        assertEquals(1, State.find("works", "agentId", draft.get("agent_id").asString)!!.get("latestDraft").asInt)

        // publishing needs the character's image first
        create.input(R.id.createPrologueInput).setText("你来了。")
        // Publishing is refused on the page itself: a toast appears and the page stays open, with
        // no network round trip needed.
        UgcFlow.click(create.findViewById(R.id.createPublishTv))
        assertTrue(UgcFlow.toasted("请先生成角色形象"))
        assertFalse(create.isFinishing)
        // backTo returns the shown texts of the main page. The count is now 2: the seeded draft
        // plus this one.
        assertTrue(UgcFlow.backTo(main).contains("草稿箱（2）"))
        // the mine tab lists it; a draft never published is named by its draft before preview
        UgcFlow.click(TabLists.row<WorksListItemView>(main.get().window.decorView, "林间旅人"))
        assertTrue(UgcFlow.until { TabLists.dialogTexts().contains("《林间旅人》还在草稿中，发布后才能预览") })
        // Dismisses the preview dialog so the draft box entry can be tapped next.
        TabLists.tap("取消")

        // the draft box lists it as saved and opens it again on the creation page
        TabLists.tap("草稿箱（2）", main.get().window.decorView)
        // The draft box opens as a separate page, which has to be built from the Intent the main
        // page queued.
        val drafts = UgcFlow.start(shadowOf(main.get()).nextStartedActivity)
        assertTrue(UgcFlow.until { UgcFlow.withText(drafts.window.decorView, "林间旅人") != null })
        TabLists.tap("林间旅人", drafts.window.decorView)
        val again = UgcFlow.start(shadowOf(drafts).nextStartedActivity)
        // Reopening loads the saved fields back into the inputs, so the name appears once the
        // draft's data arrives.
        assertTrue(UgcFlow.until { again.input(R.id.createNameInput).inputContentString == "林间旅人" })
    }

    @Test
    fun draftOpenedByRouteIsPublishedAndWorksListRefreshes() {
        val main = UgcFlow.mineTab()
        // The seeded work 20004 exists only as a draft, so the mine tab does not list it by name
        // yet.
        assertFalse(shownTexts(main.get().window.decorView).contains("夜行书生"))
        main.pause().stop()
        // The page argument is null because params is a vararg that follows it, so it must be
        // passed by position.
        val create = UgcFlow.open("ugc", null, "agentId" to "20004")
        assertTrue(UgcFlow.until { create.input(R.id.createNameInput).inputContentString == "夜行书生" })
        // The draft's background music name is loaded together with its text fields.
        assertEquals("竹林清风", create.findViewById<TextView>(R.id.createBgmNameTv).text)

        // the server refuses a blocked word: the page stays with the draft
        create.input(R.id.createPrologueInput).setText("（书生）这里好血腥")
        UgcFlow.click(create.findViewById(R.id.createPublishTv))
        // The loading layout going to GONE is the sign that the publish request has come back,
        // whichever way it was answered.
        assertTrue(UgcFlow.until { create.findViewById<View>(R.id.createPublishLoadingLayout).visibility == View.GONE })
        assertFalse(create.isFinishing)
        // The refused publish leaves the work's type unchanged.
        assertEquals(2, State.find("works", "agentId", "20004")!!.get("type").asInt)

        create.input(R.id.createPrologueInput).setText("（书生攥紧灯笼）有人吗？")
        UgcFlow.click(create.findViewById(R.id.createPublishTv))
        // A successful publish finishes the page with RESULT_OK.
        assertTrue(UgcFlow.until { create.isFinishing })
        assertTrue(UgcFlow.toasted("发布成功"))
        assertEquals(Activity.RESULT_OK, shadowOf(create).resultCode)
        val work = State.find("works", "agentId", "20004")!!
        assertEquals(1, work.get("type").asInt)
        // Publishing clears the work's latestDraft flag and turns its type from 2 to 1.
        assertEquals(0, work.get("latestDraft").asInt)
        val script = State.find("scripts", "agentId", "20004")!!
        // The prologue is stored as the opening of the script's first chapter.
        assertEquals("（书生攥紧灯笼）有人吗？", script.getAsJsonArray("chapters")[0].asJsonObject.get("opening").asString)
        // The draft record is removed once it is published.
        assertEquals(null, State.find("ugcDrafts", "agent_id", 20004))
        // the works list shows the published work, and no draft is left
        val mine = UgcFlow.backTo(main)
        assertTrue(mine.contains("夜行书生"))
        // With no drafts left, the draft box entry disappears rather than showing a count of zero.
        assertFalse(mine.any { it.startsWith("草稿箱") })
    }

    @Test
    fun missingDraftStartsANewOne() {
        // No draft exists for agentId 99, so the page starts a new draft and shows a toast instead
        // of closing.
        val create = UgcFlow.open("ugc", null, "agentId" to "99")

        assertTrue(UgcFlow.until { UgcFlow.toasted("草稿不存在，已为你新建") })
        assertTrue(create.findViewById<View>(R.id.createSaveDraftTv).isShown)
        create.input(R.id.createNameInput).setText("新角色")
        UgcFlow.click(create.findViewById(R.id.createSaveDraftTv))
        // Saving adds a second entry next to the seeded draft.
        assertTrue(UgcFlow.until { State.list("ugcDrafts").size() == 2 })
        assertTrue(UgcFlow.until { UgcFlow.toasted("草稿保存成功") })
        // The new draft gets an agent id of its own rather than reusing the missing 99.
        assertNotEquals(99L, State.list("ugcDrafts")[1].asJsonObject.get("agent_id").asLong)
    }

    @Test
    fun inputsShowWhatIsMissingAndKeepToTheirLength() {
        val create = UgcFlow.open("ugc")
        // A snapshot of works taken as a string, so the end of the test can show that none of
        // these checks wrote to the State.
        val works = State.list("works").toString()
        val name = create.input(R.id.createNameInput)
        // AI help-write needs the name
        UgcFlow.click(create.findViewById(R.id.createIntroAiTv))
        assertEquals("请先填写角色名称", name.error()?.text)

        UgcFlow.click(create.findViewById(R.id.createPublishTv))
        assertTrue(UgcFlow.toasted("请完成必填项"))
        assertEquals("请填写角色设定", create.input(R.id.createCharacterInput).error()?.text)
        assertEquals("请填写开场白", create.input(R.id.createPrologueInput).error()?.text)
        // The intro is optional, so a publish attempt puts no tip on it.
        assertEquals(null, create.input(R.id.createIntroInput).error())

        // typing clears the tip; the name keeps to 20 characters, an emoji counting as one
        name.setText("星".repeat(18) + "😀" + "月光")
        assertEquals(null, name.error())
        assertEquals("星".repeat(18) + "😀" + "月", name.inputContentString)
        assertEquals("20/20", name.findViewById<TextView>(R.id.countTv).text)
        // A fixed 300 ms wait gives any request sent by typing time to land before works is
        // compared with the snapshot.
        UgcFlow.until(300) { false }
        assertEquals(works, State.list("works").toString())
    }

    @Test
    fun typingIntoAFullNameDropsTheNewInput() {
        val name = UgcFlow.open("ugc").input(R.id.createNameInput)
        // 19 + 1 = 20 characters, so the name is already at its limit.
        name.setText("星".repeat(19) + "月")
        val edit = name.findViewById<EditText>(R.id.inputEdt)
        edit.requestFocus()
        // The cursor goes to the start, so the next input would be inserted before the existing
        // text.
        edit.setSelection(0)
        // a keyboard types one more character at the start
        edit.onCreateInputConnection(EditorInfo())!!.commitText("云", 1)
        UgcFlow.until(300) { false }
        // The inserted character is dropped. The field does not trim its end to make room, so the
        // text is exactly as before.
        assertEquals("星".repeat(19) + "月", name.inputContentString)
        assertEquals("20/20", name.findViewById<TextView>(R.id.countTv).text)
    }
}
