/*
 * Exercises the input bar of the script screen under Robolectric: the typed draft, the speaking
 * lock, hold-to-talk voice input and the login strip. setUp resets state that outlives a single
 * screen, the voice-view preference and the saved draft for 20001, so an earlier test's draft
 * cannot show up. Voice tests supply a synthetic signal through ShadowAudioRecord's source, which
 * tearDown clears after every test. Each test opens the screen, waits for inputOpen, then drives
 * views by clicks or raw touch events. It checks toasts, shown texts and the presenter's items.
 */
package com.baidu.yuexia.chat

import android.Manifest
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import com.baidu.newbridge.AccountManager
import com.baidu.newbridge.InputDraftManager
import com.baidu.newbridge.PrefUtil
import com.baidu.newbridge.modules.main.main.home.model.chat.SelfTextModel
import com.baidu.newbridge.modules.main.main.home.view.ScriptView
import com.baidu.newbridge.modules.script.detail.activity.ScriptDetailActivity
import com.baidu.yuexia.AppTestSupport
import com.baidu.yuexia.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowToast
import kotlin.math.sin

/**
 * The input bar under a script (ScriptInputView in the script screen's HomeBottomView): typed
 * text with its draft, hold-to-talk, and the login strip.
 */
@RunWith(RobolectricTestRunner::class)
class ScriptInputTest {

    private lateinit var activity: ScriptDetailActivity
    private lateinit var page: ScriptView

    @Before
    fun setUp() {
        signedInChat()
        PrefUtil.putBoolean("KEY_SHOW_SPECK_VIEW", false)
        // Drafts are kept per agent id across screens, so a leftover one would pre-fill the field
        // in the first test.
        InputDraftManager.getInstance().removeDraft("20001")
    }

    @After
    fun tearDown() = ShadowAudioRecord.clearSource()

    private fun open(agentId: String) {
        val intent = scriptIntent(agentId)
        activity = Robolectric.buildActivity(ScriptDetailActivity::class.java, intent).setup().get()
        page = activity.findViewById(R.id.scriptView)
    }

    private fun shows(text: String) = waitFor { AppTestSupport.shownTexts(page.recyclerView).any { it.contains(text) } }

    /** The script has loaded (the bar holds its draft from then on) and the role is not speaking. */
    private fun inputOpen() = waitFor {
        // Both conditions must hold in the same poll.
        page.scriptPresenter.scriptModel != null && activity.findViewById<View>(R.id.disInputView).visibility != View.VISIBLE
    }

    @Test
    fun aTypedTextIsKeptAsDraftThenSentAndItsDraftCleared() {
        open("20001")
        assertTrue(inputOpen())
        val edit = activity.findViewById<EditText>(R.id.edit)
        edit.setText("掌柜在吗")
        // Setting the text stores the draft at once under the agent id; no send or close is needed
        // first.
        assertEquals("掌柜在吗", InputDraftManager.getInstance().getDraft("20001"))
        // the draft comes back on the script's next screen
        activity.finish()
        open("20001")
        assertTrue(inputOpen())
        assertEquals("掌柜在吗", activity.findViewById<EditText>(R.id.edit).text.toString())
        activity.findViewById<View>(R.id.sendIv).performClick()
        assertTrue(shows("你说「掌柜在吗」"))
        // A send empties both the field and the stored draft, to an empty string rather than null.
        assertEquals("", activity.findViewById<EditText>(R.id.edit).text.toString())
        assertEquals("", InputDraftManager.getInstance().getDraft("20001"))
    }

    @Test
    fun whileTheRoleSpeaksTheInputRefusesWithItsToast() {
        open("20001")
        activity.findViewById<View>(R.id.disInputView).performClick()
        // Right after open the role is still speaking, so the overlay takes the tap and only
        // toasts.
        assertEquals("对方正在说话，稍等片刻", ShadowToast.getTextOfLatestToast())
        assertTrue(inputOpen())
        activity.findViewById<EditText>(R.id.edit).setText("   ")
        activity.findViewById<View>(R.id.sendIv).performClick()
        // After the role stops, whitespace-only text is not sent: no user model appears.
        assertTrue(page.scriptPresenter.chatItems.none { it is SelfTextModel })
    }

    /** Three loud bursts with quiet between them, read in real time. */
    private fun speakIntoTheMicrophone() {
        // Counts samples across reads, so the pattern carries on from one call to the next.
        var at = 0
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            override fun readInShortArray(audioData: ShortArray, offsetInShorts: Int, sizeInShorts: Int, isBlocking: Boolean): Int {
                // Sleeps one millisecond per 16 shorts, e.g. 100 ms for 1600, so reads take real
                // time.
                Thread.sleep(sizeInShorts / 16L)
                for (i in 0 until sizeInShorts) {
                    val t = at++
                    val loud = (t / 4000) % 2 == 0 && t < 24000
                    audioData[offsetInShorts + i] = if (loud) (8000 * sin(t * 0.2)).toInt().toShort() else 0
                }
                return sizeInShorts
            }
        })
    }

    private fun touch(view: View, action: Int) {
        val now = SystemClock.uptimeMillis()
        // Both times are now, and the point 10,10 lies inside the view.
        val event = MotionEvent.obtain(now, now, action, 10f, 10f, 0)
        view.dispatchTouchEvent(event)
        event.recycle()
    }

    @Test
    fun aHeldVoiceInputIsRecognisedAndSentAsText() {
        // Granted before open, so the first press can record.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO)
        speakIntoTheMicrophone()
        open("20001")
        assertTrue(inputOpen())
        // speckIv swaps the text field for the hold-to-talk view.
        activity.findViewById<View>(R.id.speckIv).performClick()
        val speck = activity.findViewById<View>(R.id.speckView)
        assertEquals(View.VISIBLE, speck.visibility)
        touch(speck, MotionEvent.ACTION_DOWN)
        // hold for about two seconds of the looper's clock and of the wall's
        val end = System.currentTimeMillis() + 2000
        waitFor { System.currentTimeMillis() > end }
        touch(speck, MotionEvent.ACTION_UP)
        assertTrue(shows("你说「语音输入"))
        // single fails unless exactly one user message was sent.
        val said = page.scriptPresenter.chatItems.filterIsInstance<SelfTextModel>().single().text
        // The duration depends on timing, so only its format is checked, with one decimal place;
        // the character count must be 3.
        assertTrue(said, said!!.matches(Regex("语音输入\\d+\\.\\d秒，约3个字")))
    }

    @Test
    fun aShortPressIsDroppedAndWithoutTheMicrophoneNothingRecords() {
        open("20001")
        assertTrue(inputOpen())
        activity.findViewById<View>(R.id.speckIv).performClick()
        val speck = activity.findViewById<View>(R.id.speckView)
        touch(speck, MotionEvent.ACTION_DOWN)
        // Without RECORD_AUDIO, a press only toasts and records nothing.
        assertEquals("请允许使用麦克风后再试", ShadowToast.getTextOfLatestToast())
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO)
        speakIntoTheMicrophone()
        touch(speck, MotionEvent.ACTION_DOWN)
        // Down and up come at once, so the recording is dropped as too short.
        touch(speck, MotionEvent.ACTION_UP)
        assertEquals("说话时间太短", ShadowToast.getTextOfLatestToast())
        AppTestSupport.settle()
        assertTrue(page.scriptPresenter.chatItems.none { it is SelfTextModel })
    }

    @Test
    fun theLoginStripShowsWhileLoggedOutAndGoesOnLogin() {
        // Logged out before open, so the strip is visible once the screen is built.
        AccountManager.getInstance().logout()
        open("20001")
        val strip = activity.findViewById<View>(R.id.loginView)
        assertEquals(View.VISIBLE, strip.visibility)
        strip.performClick()
        val started = shadowOf(activity).nextStartedActivity
        // Robolectric only records the started activity; the test checks its class name and
        // nothing more.
        assertTrue(started.component!!.className, started.component!!.className.contains("Login"))
        AccountManager.getInstance().login("10001", "晚风", "晚风")
        // Logging in while the screen is open hides the strip without reopening it.
        assertTrue(waitFor { strip.visibility == View.GONE })
    }
}
