/*
 * Covers the round trip from a role's reply to RewriteMsgPopActivity and back. rewriteTheReply
 * builds the script screen, sends one message, long-presses the reply and taps rewrite, then
 * returns the Intent the screen started. Robolectric only records that start, so each test builds
 * the rewrite screen from the Intent itself. The accepted result is handed back with
 * receiveResult. Every controller made through build is kept so tearDown can pause, stop and
 * destroy it. The checks span the rewrite field, the chat's reply model and the thread kept in
 * backend State.
 */
package com.baidu.yuexia.chat

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.baidu.newbridge.activity.pop.RewriteMsgPopActivity
import com.baidu.newbridge.modules.main.main.home.model.chat.OtherTextModel
import com.baidu.newbridge.modules.main.main.home.view.ScriptView
import com.baidu.newbridge.modules.script.detail.activity.ScriptDetailActivity
import com.baidu.yuexia.AppTestSupport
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
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * Rewriting a role's reply: the long-press menu's rewrite opens RewriteMsgPopActivity (route
 * script/rewrite), its AI helper rephrases, and the accepted text replaces the reply in the chat.
 */
@RunWith(RobolectricTestRunner::class)
class ScriptRewriteTest {

    private lateinit var activity: ScriptDetailActivity
    private lateinit var page: ScriptView
    /**
     * Every screen made through build, in creation order, including the rewrite screens.
     */
    private val controllers = ArrayList<ActivityController<*>>()

    @Before
    fun setUp() {
        signedInChat()
    }

    /** The screens go, so they take no part in later tests. */
    @After
    fun tearDown() = controllers.forEach { it.pause().stop().destroy() }

    private fun <T : Activity> build(type: Class<T>, intent: Intent): T =
        Robolectric.buildActivity(type, intent).setup().also { controllers.add(it) }.get()

    /** Sends a text on script 20001 and opens the rewrite screen on the reply; returns its Intent. */
    private fun rewriteTheReply(): Intent {
        val intent = scriptIntent("20001")
        activity = build(ScriptDetailActivity::class.java, intent)
        page = activity.findViewById(R.id.scriptView)
        // The message is typed only once disInputView is no longer VISIBLE.
        assertTrue(waitFor { activity.findViewById<View>(R.id.disInputView).visibility != View.VISIBLE })
        activity.findViewById<EditText>(R.id.edit).setText("谁在敲门")
        activity.findViewById<View>(R.id.sendIv).performClick()
        assertTrue(waitFor { AppTestSupport.shownTexts(page.recyclerView).any { it.contains("你说「谁在敲门」") } })
        var bubble: View? = null
        fun walk(v: View) {
            // Only the match itself must be shown; the walk still enters hidden groups. It keeps
            // the last match, which is the reply just received.
            if (v.id == R.id.type_writer_view && v.isShown) bubble = v
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(page.recyclerView)
        bubble!!.performLongClick()
        val popup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView
        // The rewrite item must be visible on a role's reply.
        assertEquals(View.VISIBLE, popup.findViewById<View>(R.id.clRewrite).visibility)
        popup.findViewById<View>(R.id.clRewrite).performClick()
        // Robolectric records the started Intent instead of launching the screen.
        return shadowOf(activity).nextStartedActivity
    }

    /**
     * The latest role reply in the presenter's models.
     */
    private fun reply() = page.scriptPresenter.chatItems.filterIsInstance<OtherTextModel>().last()

    private fun edit(screen: RewriteMsgPopActivity) = screen.findViewById<ViewGroup>(R.id.etMain).let { v ->
        fun find(g: View): EditText? = if (g is EditText) g else (g as? ViewGroup)?.let { (0 until it.childCount).firstNotNullOfOrNull { i -> find(it.getChildAt(i)) } }
        find(v)!!
    }

    @Test
    fun theRewrittenTextReplacesTheReplyInTheChat() {
        val started = rewriteTheReply()
        assertEquals(RewriteMsgPopActivity::class.java.name, started.component!!.className)
        val original = reply().value!!
        // The reply travels in the content extra and pre-fills the field.
        assertEquals(original, started.getStringExtra("content"))
        val screen = build(RewriteMsgPopActivity::class.java, started)
        val edit = edit(screen)
        assertEquals(original, edit.text.toString())
        // the AI helper gives a text made from the message
        screen.findViewById<View>(R.id.aiHelpWriteView).performClick()
        assertTrue(waitFor { edit.text.toString() != original && edit.text.contains("谁在敲门") })
        val helped = edit.text.toString()
        // One of the two helper uses for this message is spent.
        assertEquals("AI帮写 1/2", screen.findViewById<TextView>(R.id.aiRewriteTv).text.toString())
        // a second one, once the replacing of the helper's text is confirmed, differs from the first
        screen.findViewById<View>(R.id.aiHelpWriteView).performClick()
        // The field now holds helper text, so a second use first asks before replacing it.
        val confirm = ShadowDialog.getLatestDialog()
        assertEquals("将清空已填写的内容，替换为生成内容", confirm.findViewById<TextView>(R.id.confirm_message).text.toString())
        confirm.findViewById<View>(R.id.confirm_positive).performClick()
        assertTrue(waitFor { edit.text.toString() != helped && edit.text.contains("谁在敲门") })
        edit.setText("老板娘：这么晚了，是谁？")
        screen.findViewById<View>(R.id.rlCommit).performClick()
        assertTrue(waitFor { screen.isFinishing })
        // Result code 1 is the accepted rewrite. The receiveResult call with the started Intent
        // makes the script screen treat it as the answer to its own request.
        assertEquals(1, shadowOf(screen).resultCode)
        shadowOf(activity).receiveResult(started, 1, shadowOf(screen).resultIntent)
        assertTrue(waitFor { AppTestSupport.shownTexts(page.recyclerView).contains("老板娘：这么晚了，是谁？") })
        assertEquals("老板娘：这么晚了，是谁？", reply().value)
        // the chat keeps the new text
        val answers = State.find("chatThreads", "agentId", "20001")!!.getAsJsonArray("rounds")
            .flatMap { it.asJsonObject.getAsJsonArray("answers") }.map { it.asJsonObject.get("text").asString }
        assertTrue(answers.contains("老板娘：这么晚了，是谁？"))
        // The new text takes the old one's place rather than being added beside it.
        assertFalse(answers.contains(original))
    }

    @Test
    fun aRiskyRewriteStaysOpenWithTheToastAndTheHelperStopsAtTwo() {
        val started = rewriteTheReply()
        val original = reply().value
        val screen = build(RewriteMsgPopActivity::class.java, started)
        val edit = edit(screen)
        edit.setText("一起去赌博")
        screen.findViewById<View>(R.id.rlCommit).performClick()
        assertTrue(waitFor { ShadowToast.getTextOfLatestToast() == "内容涉及违规信息，换个话题聊聊吧" })
        AppTestSupport.settle()
        // After a refused commit the screen stays open, and the commit button is at full alpha.
        assertFalse(screen.isFinishing)
        assertEquals(1f, screen.findViewById<View>(R.id.rlCommit).alpha)
        // the helper's count is kept per message for the run of the app
        val helper = screen.findViewById<View>(R.id.aiHelpWriteView)
        for (n in 1..2) {
            // The field is reset to the reply's text each round; this wait passes without the
            // confirm dialog seen when the field held helper text.
            edit.setText(original)
            helper.performClick()
            assertTrue(waitFor { edit.text.toString() != original })
        }
        edit.setText(original)
        helper.performClick()
        assertEquals("已达到自动生成上限", ShadowToast.getTextOfLatestToast())
        // The third use is refused with a toast and leaves the field untouched.
        assertEquals(original, edit.text.toString())
        // closing without a rewrite leaves the reply as it was
        screen.onBackPressed()
        assertTrue(waitFor { screen.isFinishing })
        // Back gives no result code 1 and no result is delivered, so the reply model keeps its
        // text.
        assertNotEquals(1, shadowOf(screen).resultCode)
        assertEquals(original, reply().value)
    }

    @Test
    fun theCounterShowsTheLimitOfAnOpeningLine() {
        val screen = build(RewriteMsgPopActivity::class.java, rewriteTheReply())
        // Counts code points, not chars, so a surrogate pair of two chars counts as 1.
        val count = reply().value!!.let { it.codePointCount(0, it.length) }
        // the creation page's opening line (开场白) takes 300 words
        assertTrue(waitFor { "$count/300" in AppTestSupport.shownTexts(screen.window.decorView) })
    }
}
