/*
 * Drives the script screen under Robolectric, with one test for each chat behaviour. Every test
 * first calls open for an agent id. It then acts on views and polls with waitFor until the chat
 * list or the page's scriptPresenter reaches the expected state. The helpers share the activity
 * and page fields, so open must run before shown, shows, inputOpen, send or lastShown. Assertions
 * read both the drawn texts and the presenter's chatItems, so a test can check what is shown and
 * what is held separately. One test edits backend State in place so the server forgets a record
 * mid-test.
 */
package com.baidu.yuexia.chat

import android.content.ClipboardManager
import android.content.Context
import android.net.ConnectivityManager
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.baidu.newbridge.PrefUtil
import com.baidu.newbridge.SpeechManager
import com.baidu.newbridge.application.NewBridgeApplication
import com.baidu.newbridge.modules.main.main.home.model.chat.OtherTextModel
import com.baidu.newbridge.modules.main.main.home.model.chat.SelfTextModel
import com.baidu.newbridge.modules.main.main.home.view.ScriptView
import com.baidu.newbridge.modules.script.detail.activity.ScriptDetailActivity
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
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioTrack
import org.robolectric.shadows.ShadowToast

/**
 * The script chat as the script screen (route script/detail) shows it, against the backend
 * stand-in: ScriptView, ScriptChatPresenter, ChatRepository and the chat list.
 */
@RunWith(RobolectricTestRunner::class)
class ScriptChatTest {

    /**
     * Set only by open; because it is lateinit, any helper used before open throws instead of
     * reading null.
     */
    private lateinit var activity: ScriptDetailActivity
    private lateinit var page: ScriptView

    @Before
    fun setUp() {
        signedInChat()
    }

    private fun open(agentId: String) {
        val intent = scriptIntent(agentId)
        // setup() takes the activity through create, start, resume and visible, so its views are
        // attached and laid out before any test reads them.
        activity = Robolectric.buildActivity(ScriptDetailActivity::class.java, intent).setup().get()
        // Every list and presenter read in this class goes through this page view.
        page = activity.findViewById(R.id.scriptView)
    }

    private fun shown(): List<String> = AppTestSupport.shownTexts(page.recyclerView)

    /**
     * Matches by substring, so a line with words around the text still counts; the Boolean comes
     * from waitFor and is what tests assert.
     */
    private fun shows(text: String) = waitFor { shown().any { it.contains(text) } }

    /**
     * A visible disInputView overlay blocks input (ScriptInputTest gets its toast by tapping it),
     * so anything other than VISIBLE counts as open.
     */
    private fun inputOpen() = waitFor { activity.findViewById<View>(R.id.disInputView).visibility != View.VISIBLE }

    private fun send(text: String) = sendText(activity, page, text)

    /** The last shown view with that id in the chat list. */
    private fun lastShown(id: Int): View? {
        // Overwritten on every match, so the walk returns the last match in child order; with
        // three suggestion icons in the list, the third is returned.
        var found: View? = null
        fun walk(v: View) {
            // Checked before the id, so a hidden view stops the walk for its whole subtree.
            if (!v.isShown) return
            if (v.id == id) found = v
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(page.recyclerView)
        return found
    }

    @Test
    fun openingAScriptListsHeaderChapterAndPrologue() {
        open("20001")
        assertTrue(shows("门外站着一个浑身湿透的人。"))
        val texts = shown()
        // Each marker maps to the index of the first shown line containing it, e.g. [0, 1, 2, 3]
        // for header, chapter title and two prologue lines.
        val order = listOf("雨夜旅馆", "第一章 不速之客", "深夜，有人敲响了旅馆的门。", "门外站着一个浑身湿透的人。")
            .map { t -> texts.indexOfFirst { it.contains(t) } }
        assertEquals(order.sorted(), order)
        // Needed beside the order check: a missing first text yields -1, and a list like [-1, 1,
        // 2, 3] still passes the sort check.
        assertFalse(order.contains(-1))
    }

    @Test
    fun storedHistoryIsListedAndOlderPagesLoadAtTheTop() {
        open("20002")
        activity.findViewById<View>(R.id.changeLayout).performClick()
        assertTrue(shows("那晚有人看见一盏灯笼往北门去了。"))
        // Reads the presenter's models, not the screen, so questions count whether or not they are
        // scrolled into view.
        fun asked() = page.scriptPresenter.chatItems.filterIsInstance<SelfTextModel>().map { it.text }
        assertEquals(listOf("当年的证人还在吗？", "我想去城西看看。", "掌柜，你听说过什么？"), asked())
        // A scroll far past the top reaches the first item, after which one older page adds
        // exactly one question.
        page.recyclerView.scrollBy(0, -10000)
        assertTrue(waitFor { asked().size == 4 })
        // The older page goes in front of the list, so its question becomes index 0.
        assertEquals("这案子是哪一年的？", asked()[0])
        page.recyclerView.scrollBy(0, -10000)
        // historyLoaded turns true once no older page remains; the header texts are checked only
        // after that.
        assertTrue(waitFor { page.scriptPresenter.historyLoaded })
        // The header and the oldest lines sit at the very top, so the list jumps to position 0
        // before they are checked.
        page.recyclerView.scrollToPosition(0)
        assertTrue(shows("长安小吏"))
        assertTrue(shows("一卷发黄的案卷。"))
    }

    @Test
    fun sendingShowsTheUserBubbleThenTheStreamedReply() {
        open("20001")
        send("你是谁？")
        var bubbleFirst = false
        assertTrue(waitFor {
            val texts = shown()
            val replied = texts.any { it.contains("你说「你是谁？」") }
            // Latches true on any poll where the user's text is shown but the reply is not yet;
            // this proves the bubble is drawn before the streamed reply. It never returns to
            // false.
            bubbleFirst = bubbleFirst || (!replied && texts.contains("你是谁？"))
            replied
        })
        assertTrue(bubbleFirst)
        val items = page.scriptPresenter.chatItems
        val bubble = items.indexOfFirst { it is SelfTextModel && it.text == "你是谁？" }
        // If the reply model were missing, indexOfFirst gives -1 and the upper bound fails, so
        // this also proves the reply exists after the bubble.
        assertTrue(bubble >= 0 && bubble < items.indexOfFirst { it is OtherTextModel && it.value?.contains("你说「你是谁？」") == true })
        // A successful send clears the field, unlike the refused send below.
        assertEquals("", activity.findViewById<EditText>(R.id.edit).text.toString())
    }

    @Test
    fun aSecondMessageAfterTheReplyIsAnsweredToo() {
        open("20001")
        send("你是谁？")
        assertTrue(shows("你说「你是谁？」"))
        // The second send waits for the input to reopen, because a tap while the overlay is
        // visible only toasts.
        assertTrue(inputOpen())
        // the screen draws the list between the two sends
        page.recyclerView.requestLayout()
        AppTestSupport.settle()
        send("你好")
        assertTrue(shows("你说「你好」"))
    }

    @Test
    fun riskyTextIsRefusedWithTheServerToast() {
        open("20001")
        send("我们去赌博吧")
        assertTrue(waitFor { ShadowToast.getTextOfLatestToast() == "内容涉及违规信息，换个话题聊聊吧" })
        assertTrue(inputOpen())
        // The refused text adds no user model and stays in the field, so it can be edited and
        // resent.
        assertFalse(page.scriptPresenter.chatItems.any { it is SelfTextModel })
        assertEquals("我们去赌博吧", activity.findViewById<EditText>(R.id.edit).text.toString())
    }

    @Test
    fun chapterFinishAndPassShowTheirCards() {
        open("20001")
        // This reply ends the first chapter; the next chapter's title card follows without another
        // send.
        send("我去开门")
        assertTrue(shows("您已通过当前章节，即将进入下一章"))
        assertTrue(shows("第二章 消失的钥匙"))
        send("钥匙在谁手里？")
        assertTrue(shows("恭喜通关！"))
        // Unlike shows, this is List.contains, so one shown line must equal the text exactly.
        assertTrue(shown().contains("561"))
        assertTrue(waitFor { activity.findViewById<View>(R.id.passView).visibility == View.VISIBLE })
    }

    @Test
    fun aTappedSuggestionIsSent() {
        open("20001")
        // The suggestion icon appears once a reply is shown; lastShown picks the newest one.
        assertTrue(waitFor { lastShown(R.id.suggestIv) != null })
        lastShown(R.id.suggestIv)!!.performClick()
        assertTrue(shows("老板娘，你在隐瞒什么？"))
        // The click on the last shown cl1 is what sends the suggested text, as the reply and model
        // checks below prove.
        lastShown(R.id.cl1)!!.performClick()
        assertTrue(shows("你说「老板娘，你在隐瞒什么？」"))
        assertTrue(page.scriptPresenter.chatItems.any { it is SelfTextModel && it.text == "老板娘，你在隐瞒什么？" })
    }

    @Test
    fun longPressCopyPutsTheMessageOnTheClipboard() {
        open("20001")
        assertTrue(shows("门外站着一个浑身湿透的人。"))
        lastShown(R.id.type_writer_view)!!.performLongClick()
        // The long-press menu is a PopupWindow; Robolectric's shadow application records the
        // latest one shown.
        val popup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
        popup.contentView.findViewById<View>(R.id.clCopy).performClick()
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("门外站着一个浑身湿透的人。", clipboard.primaryClip!!.getItemAt(0).text.toString())
    }

    @Test
    fun playingAMessageSoundsThroughTheAudioTrack() {
        var bytes = 0
        // Sums the bytes of every AudioTrack write while registered.
        val listener = ShadowAudioTrack.OnAudioDataWrittenListener { _, data, _ -> bytes += data.size }
        ShadowAudioTrack.addAudioDataListener(listener)
        try {
            open("20001")
            assertTrue(shows("门外站着一个浑身湿透的人。"))
            lastShown(R.id.type_writer_view)!!.performLongClick()
            val popup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
            popup.contentView.findViewById<View>(R.id.clPlay).performClick()
            assertTrue(waitFor { bytes > 0 })
        } finally {
            // The listener is registered on ShadowAudioTrack itself rather than on this screen, so
            // it is removed even when an assertion fails; otherwise later tests would keep
            // counting into it.
            ShadowAudioTrack.removeAudioDataListener(listener)
        }
    }

    @Test
    fun withAutomaticSpeechOnAReplyIsSpoken() {
        // Set before open, so the setting is already in place when the first reply arrives.
        PrefUtil.putBoolean("KEY_SETTING_AUTO_VOICE", true)
        var bytes = 0
        val listener = ShadowAudioTrack.OnAudioDataWrittenListener { _, data, _ -> bytes += data.size }
        ShadowAudioTrack.addAudioDataListener(listener)
        try {
            open("20001")
            assertTrue(waitFor { lastShown(R.id.suggestIv) != null })
            // speaking waits 3 s after the input's text last changed (its draft was put in)
            Thread.sleep(3100)
            // Resets the count so that audio before the suggestion cannot satisfy the wait below.
            bytes = 0
            lastShown(R.id.suggestIv)!!.performClick()
            assertTrue(shows("老板娘，你在隐瞒什么？"))
            lastShown(R.id.cl1)!!.performClick()
            assertTrue(waitFor { bytes > 0 })
            assertTrue(SpeechManager.getInstance().isSpeaking())
            // Waits for speech to end, so no speaking outlasts this test.
            assertTrue(waitFor { !SpeechManager.getInstance().isSpeaking() })
        } finally {
            ShadowAudioTrack.removeAudioDataListener(listener)
        }
    }

    @Test
    fun aScriptTakenOfflineShowsItsEmptyState() {
        open("20004")
        // the page's own empty state (the screen keeps its loading view over it)
        assertTrue(waitFor { activity.findViewById<View>(R.id.stateLayout).visibility == View.VISIBLE })
        assertEquals("当前内容已下线，试试别的吧～", activity.findViewById<TextView>(R.id.stateTv).text.toString())
        // An offline script offers no retry.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.stateRetryTv).visibility)
    }

    @Test
    fun withoutANetworkTheChatShowsTheNetworkTip() {
        val cm = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network and a base URL on a local port, both the connectivity check and
        // any request fail.
        shadowOf(cm).setActiveNetworkInfo(null)
        val url = System.getProperty("yuexia.baseUrl")
        System.setProperty("yuexia.baseUrl", "http://127.0.0.1:9")
        try {
            open("20001")
            assertTrue(waitFor { activity.findViewById<View>(R.id.noNetWorkView).visibility == View.VISIBLE })
            // The network tip is shown instead of the empty state, not over it.
            assertEquals(View.GONE, activity.findViewById<View>(R.id.stateLayout).visibility)
        } finally {
            // Restored in finally so later tests reach the usual server.
            System.setProperty("yuexia.baseUrl", url)
        }
    }

    @Test
    fun suggestionsAreHeldWhileTheKeyboardIsOpenAndKeptInTheDatabase() {
        open("20001")
        assertTrue(waitFor { lastShown(R.id.suggestIv) != null })
        lastShown(R.id.suggestIv)!!.performClick()
        assertTrue(shows("我去开门看看"))
        // Called directly, since no real keyboard opens; true hides the suggestions and false
        // shows them again.
        page.onKeyBoardStatusChange(true)
        assertTrue(waitFor { !shown().contains("我去开门看看") })
        page.onKeyBoardStatusChange(false)
        assertTrue(shows("我去开门看看"))
        val dao = (RuntimeEnvironment.getApplication() as NewBridgeApplication).daoSession.agentSaveModelDao
        // single fails if the dao holds zero or several rows for 20001, so exactly one saved row
        // must carry the suggestion.
        assertTrue(dao.loadAll().single { it.agentId == "20001" }.content.contains("我去开门看看"))
        // folded and asked again, the same message's suggestions come from the database
        State.remove("chatGoals", "agentId", "20001")
        // The first tap folds the shown suggestions and the second asks for them again.
        lastShown(R.id.suggestIv)!!.performClick()
        assertTrue(waitFor { !shown().contains("我去开门看看") })
        lastShown(R.id.suggestIv)!!.performClick()
        assertTrue(shows("我去开门看看"))
    }

    @Test
    fun longPressRewindRestartsTheChatFromThatMessage() {
        open("20002")
        activity.findViewById<View>(R.id.changeLayout).performClick()
        assertTrue(shows("此案牵连甚广。"))
        // The bubble is found by the position of msgId a200013 in chatItems; !! fails if no view
        // holder is bound there.
        val bubble = page.recyclerView.findViewHolderForAdapterPosition(
            page.scriptPresenter.chatItems.indexOfFirst { it.msgId == "a200013" })!!.itemView
        bubble.findViewById<View>(R.id.type_writer_view).performLongClick()
        shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById<View>(R.id.clHuiSu).performClick()
        // After the rewind a200013 is the last model, and the later user question is gone from the
        // list.
        assertTrue(waitFor { page.scriptPresenter.chatItems.lastOrNull()?.msgId == "a200013" })
        assertFalse(page.scriptPresenter.chatItems.any { it is SelfTextModel && it.text == "掌柜，你听说过什么？" })
        assertTrue(shows("此案牵连甚广。"))
    }
}
