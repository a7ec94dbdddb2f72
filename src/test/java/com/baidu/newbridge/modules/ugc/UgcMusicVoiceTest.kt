/*
 * Tests for picking background music and voices on the pages the creation page opens for a result,
 * and for how those picks are carried into a saved draft. Each pick follows the same chain. The
 * creation page queues an Intent, UgcFlow.launched builds the picker from it, and the picker
 * finishes with a result. UgcFlow.returnResult then feeds that result back with the same Intent,
 * and saveDraft writes the draft so its JSON can be checked in the State.
 */
package com.baidu.newbridge.modules.ugc

import android.app.Activity
import android.view.View
import android.widget.ListView
import android.widget.TextView
import com.baidu.newbridge.modules.ugc.create.view.UGCInputView
import com.baidu.yuexia.R
import com.baidu.yuexia.backend.State
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.RuntimeEnvironment

/**
 * Background music and the character's voice, picked on their pages opened from the creation page
 * and kept in the draft it saves.
 */
@RunWith(RobolectricTestRunner::class)
class UgcMusicVoiceTest {

    @Before
    fun setUp() = UgcFlow.setUp()

    @After
    fun tearDown() = UgcFlow.tearDown()

    /**
     * Fills the name, saves, and returns the new draft. It relies on exactly one draft existing
     * before the save, so the new one sits at index 1.
     */
    private fun saveDraft(create: Activity): JsonObject {
        create.findViewById<UGCInputView>(R.id.createNameInput).setText("听雨人")
        UgcFlow.click(create.findViewById(R.id.createSaveDraftTv))
        assertTrue(UgcFlow.until { State.list("ugcDrafts").size() == 2 })
        return State.list("ugcDrafts")[1].asJsonObject
    }

    /** The list row under [list] whose name is [name]. */
    private fun row(list: View, name: String, rowId: Int): View {
        // Finds the shown text, then walks up the parents until one has rowId. The !! fails if the
        // text is not shown.
        var view = UgcFlow.withText(list, name)!!
        while (view.id != rowId) view = view.parent as View
        return view
    }

    @Test
    fun musicPickComesBackToCreationPage() {
        val create = UgcFlow.open("ugc")
        UgcFlow.click(create.findViewById(R.id.createBgmLayout))
        // The Intent is kept so the result can later be matched to the original request.
        val (intent, music) = UgcFlow.launched(create)
        assertTrue(UgcFlow.until { UgcFlow.withText(music.window.decorView, "竹林清风") != null })
        val save = music.findViewById<View>(R.id.bottomLayout)

        // a tap picks the piece and plays the audio the server lists
        UgcFlow.click(row(music.findViewById(R.id.viewPagerNotify), "竹林清风", R.id.rootCl))
        // The save bar becomes visible only once a piece has been picked.
        assertTrue(UgcFlow.until { save.visibility == View.VISIBLE })
        // A fixed 3 s lets the audio request finish, so a network error toast would have had time
        // to show.
        UgcFlow.until(3000) { false }
        assertFalse(UgcFlow.toasted("网络错误，请稍后重试"))
        UgcFlow.click(save)
        assertTrue(UgcFlow.until { music.isFinishing })

        UgcFlow.returnResult(create, intent, music)
        assertEquals("竹林清风", create.findViewById<TextView>(R.id.createBgmNameTv).text)
        val draft = saveDraft(create)
        // The draft stores both the picked piece's id and its audio URL.
        assertEquals("b201", draft.get("bgm_id").asString)
        assertTrue(draft.get("bgm_url").asString.endsWith("/capi/v1/ugc/bgmaudio/b201"))
    }

    @Test
    fun voicePickIsSavedWithDraft() {
        val create = UgcFlow.open("ugc")
        // Passing the text inside full-width parentheses shows how the preview text is built.
        create.findViewById<UGCInputView>(R.id.createPrologueInput).setText("（轻声）你好（笑）")
        UgcFlow.click(create.findViewById(R.id.createTimbreView))
        val (intent, voices) = UgcFlow.launched(create)
        // The voice page gets the prologue without the parenthesised parts: "（轻声）你好（笑）" becomes
        // "你好".
        assertEquals("你好", intent.getStringExtra("content"))
        assertTrue(UgcFlow.until { UgcFlow.withText(voices.window.decorView, "少年音") != null })

        // at most four voices mix
        for (name in listOf("温柔少女", "知性姐姐", "少年音", "沉稳大叔")) {
            UgcFlow.click(row(voices.findViewById(R.id.timbreViewPager), name, R.id.timbreItemLayout))
        }
        UgcFlow.click(row(voices.findViewById(R.id.timbreViewPager), "慈祥老者", R.id.timbreItemLayout))
        assertTrue(UgcFlow.toasted("最多选择4种音色"))
        // one voice is taken out again
        UgcFlow.click(row(voices.findViewById(R.id.timbreViewPager), "知性姐姐", R.id.timbreItemLayout))
        UgcFlow.click(voices.findViewById(R.id.saveTv))
        assertEquals(Activity.RESULT_OK, shadowOf(voices).resultCode)

        UgcFlow.returnResult(create, intent, voices)
        // With more than one voice picked, the creation page shows the mixed-voice label.
        assertTrue(UgcFlow.withText(create.window.decorView, "混合音色") != null)
        val picked = saveDraft(create).getAsJsonObject("voice").getAsJsonArray("voice_list").map {
            it.asJsonObject.get("voice_id").asString
        }
        // The saved voice_list keeps the remaining picks in the order they were made.
        assertEquals(listOf("v101", "v201", "v202"), picked)
    }

    @Test
    fun ageFilterNarrowsTheVoices() {
        // The voice page is opened directly through the ugc route's characterTimbre page, without
        // the creation page.
        val voices = UgcFlow.open("ugc", "characterTimbre")
        val pager = voices.findViewById<View>(R.id.timbreViewPager)
        assertTrue(UgcFlow.until { UgcFlow.withText(pager, "少年音") != null })
        UgcFlow.click(voices.findViewById(R.id.ageSelectLayout))
        // The age choices are in the popup window the click opened, which is reached through the
        // application shadow.
        val ages = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById<ListView>(R.id.listView)
        // Clicks the item at list position 4, and the selector label then reads 老年.
        ages.performItemClick(null, 4, 0)
        UgcFlow.until(300) { false }
        assertEquals("老年", voices.findViewById<TextView>(R.id.ageSelectTv).text)
        assertTrue(UgcFlow.withText(pager, "慈祥老者") != null)
        assertEquals(null, UgcFlow.withText(pager, "少年音"))
        assertEquals(null, UgcFlow.withText(pager, "温柔少女"))
    }
}
