/*
 * Tests the long-press menu of a chat message under Robolectric. setUp puts a single TextView into
 * a fresh activity to serve as the anchor. open() shows a TTSPopView over it and returns the
 * content of the latest PopupWindow, and the tests click entries in that content. A fake
 * OnTipOptionsListener records rewrite and rewind callbacks into calls, and it answers the story
 * version and the rewind result from the mutable fields version and canRewind, so a test must set
 * those before calling open(). Each test starts logged out.
 */
package com.baidu.newbridge.uilib

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.baidu.newbridge.AccountManager
import com.baidu.newbridge.modules.main.main.home.model.chat.BaseChatItemModel
import com.baidu.newbridge.modules.main.main.home.model.chat.OtherTextModel
import com.baidu.newbridge.modules.main.main.home.model.msg.RoleInfo
import com.baidu.newbridge.view.pop.OnTipOptionsListener
import com.baidu.newbridge.view.pop.TTSPopView
import com.baidu.yuexia.AppTestSupport
import com.baidu.yuexia.R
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
import org.robolectric.shadows.ShadowToast

/** The chat message's long-press menu: speak, copy, rewrite and rewind. */
@RunWith(RobolectricTestRunner::class)
class TTSPopViewTest {

    private lateinit var activity: Activity
    private lateinit var root: FrameLayout
    private lateinit var message: TextView
    /**
     * Callbacks that reached the listener, in order; tests compare the whole list, so both the
     * entries and their order matter.
     */
    private val calls = ArrayList<String>()
    /**
     * Read by the listener each time the menu asks. The third test sets this to "v1" and canRewind
     * to false before opening, and then both the rewrite and rewind entries are gone.
     */
    private var version = "v2"
    private var canRewind = true

    private val options = object : OnTipOptionsListener {
        override fun getStoryVersion(): String = version
        override fun isLastMsg(bean: BaseChatItemModel?) = true
        override fun isPreview() = false
        // Records a rewind only when isLike is false; a call with isLike true leaves calls
        // unchanged and just returns canRewind.
        override fun onHuiSu(bean: BaseChatItemModel?, isLike: Boolean): Boolean {
            if (!isLike) calls.add("rewind")
            return canRewind
        }

        override fun onRewrite(bean: OtherTextModel?) {
            calls.add("rewrite")
        }

        override fun checkIsNewOtherText(bean: BaseChatItemModel?) = true
    }

    @Before
    fun setUp() {
        // Resets the local backend's data and the shared app state. The logout that follows is
        // what makes the second test's first taps go to a login screen instead of the listener.
        AppTestSupport.backend()
        AccountManager.getInstance().logout()
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        root = FrameLayout(activity)
        message = TextView(activity).apply { text = "今晚的月色真美" }
        root.addView(message, FrameLayout.LayoutParams(300, 80))
        activity.setContentView(root)
        // Runs the posted main-looper work so the TextView is laid out before a menu is anchored
        // to it.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Long-press as the chat's text view does it, for a role without a voice. */
    private fun open(): View {
        val model = OtherTextModel()
        model.roleInfo = RoleInfo()
        val pop = TTSPopView()
        pop.setOnTipOptionsListener(options)
        pop.show(root, message, "今晚的月色真美", false, model, null, null, true, null)
        // Robolectric keeps only the most recent PopupWindow, so each call to open() replaces what
        // menuShowing() reads.
        val window = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
        assertTrue(window.isShowing)
        return window.contentView
    }

    /**
     * Checks only the most recently created popup, so it must be read after the menu it concerns
     * was the last one opened.
     */
    private fun menuShowing() = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.isShowing

    @Test
    fun copyAndSpeakWithoutAVoice() {
        val menu = open()
        menu.findViewById<View>(R.id.clCopy).performClick()
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("今晚的月色真美", clipboard.primaryClip!!.getItemAt(0).text.toString())
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast())
        assertFalse(menuShowing())

        // the role has no voice: the play entry is dimmed and only says so
        val again = open()
        // An alpha of 0.4 on the play label is how the menu marks a role without a voice; the 0.01
        // tolerance absorbs float rounding.
        assertEquals(0.4f, again.findViewById<View>(R.id.tvPlay).alpha, 0.01f)
        again.findViewById<View>(R.id.clPlay).performClick()
        assertEquals("此消息暂无语音播报", ShadowToast.getTextOfLatestToast())
        assertFalse(menuShowing())
    }

    @Test
    fun rewriteAndRewindAskForLoginFirst() {
        val menu = open()
        assertEquals(View.VISIBLE, menu.findViewById<View>(R.id.clRewrite).visibility)
        menu.findViewById<View>(R.id.clRewrite).performClick()
        // The rewrite tap reached no listener; an activity was started for a result in its place.
        assertEquals(emptyList<String>(), calls)
        assertTrue(shadowOf(activity).nextStartedActivityForResult != null)

        // Once logged in, the same taps reach the listener: rewrite first, then rewind through
        // onHuiSu with isLike false.
        AccountManager.getInstance().login("10001", "晚风", "晚风")
        open().findViewById<View>(R.id.clRewrite).performClick()
        open().findViewById<View>(R.id.clHuiSu).performClick()
        assertEquals(listOf("rewrite", "rewind"), calls)
    }

    @Test
    fun oldStoriesCannotBeRewrittenAndRewindCanBeRefused() {
        version = "v1"
        canRewind = false
        val menu = open()
        assertEquals(View.GONE, menu.findViewById<View>(R.id.clRewrite).visibility)
        assertEquals(View.GONE, menu.findViewById<View>(R.id.clHuiSu).visibility)
        // the chat fading out under it closes the menu
        root.viewTreeObserver.dispatchOnPreDraw()
        // A pre-draw pass with the root fully opaque keeps the menu open.
        assertTrue(menuShowing())
        root.alpha = 0.2f
        // After the root's alpha drops to 0.2, the next pre-draw pass dismisses the menu, so the
        // check runs on pre-draw and depends on the root's alpha.
        root.viewTreeObserver.dispatchOnPreDraw()
        assertFalse(menuShowing())
    }
}
