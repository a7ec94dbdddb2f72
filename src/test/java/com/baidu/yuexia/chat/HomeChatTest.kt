/*
 * Runs a chat end to end from the launcher's main screen. MainScreens resets, skips the first-run
 * dialogs and builds the main activity with its feed, and the tests then work on the home tab's
 * bottom ScriptView. The first test checks that the user's bubble comes before the reply in the
 * presenter's item list. The second sends the two texts that pass the first script and follows the
 * pass bar's next button to the feed's second agent. finishAll closes the screens after each test.
 */
package com.baidu.yuexia.chat

import android.view.View
import com.baidu.newbridge.AccountManager
import com.baidu.newbridge.modules.main.main.home.model.chat.OtherTextModel
import com.baidu.newbridge.modules.main.main.home.model.chat.SelfTextModel
import com.baidu.newbridge.tabs.MainScreens
import com.baidu.yuexia.AppTestSupport
import com.baidu.yuexia.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * A chat from the start: the launcher's main screen, its home tab's first script, a text sent
 * from the bottom bar and the reply.
 */
@RunWith(RobolectricTestRunner::class)
class HomeChatTest {

    @Before
    fun setUp() {
        MainScreens.reset()
        MainScreens.skipFirstRunDialogs()
        AccountManager.getInstance().login("10001", "晚风", "晚风")
    }

    @After
    fun tearDown() = MainScreens.finishAll()

    @Test
    fun aChatRunsFromTheHomeTab() {
        val activity = MainScreens.startWithFeed()
        // scriptView may be null; !! fails the test at once if the home tab has not created one.
        val page = MainScreens.home(activity).homeBottomView.scriptView!!
        // The first script in the local server's seeded feed.
        assertEquals("20001", page.agentId)
        // Polls with waitFor so the chat's delayed messages get looper time. It matches by
        // substring because a shown row can hold more than the message.
        fun shows(text: String) = waitFor {
            AppTestSupport.shownTexts(page.recyclerView).any { it.contains(text) }
        }
        assertTrue(shows("门外站着一个浑身湿透的人。"))
        sendText(activity, page, "你好")
        // the bubble is seen before the reply; once the reply runs long the list may scroll it away
        assertTrue(waitFor { AppTestSupport.shownTexts(page.recyclerView).contains("你好") })
        // The reply quotes the sent text.
        assertTrue(shows("你说「你好」"))
        val items = page.scriptPresenter.chatItems
        val bubble = items.indexOfFirst { it is SelfTextModel && it.text == "你好" }
        // Checks the order in the data rather than on screen. A missing reply gives -1 from
        // indexOfFirst, and the check then fails.
        assertTrue(bubble >= 0 && bubble < items.indexOfFirst { it is OtherTextModel && it.value?.contains("你说「你好」") == true })
    }

    @Test
    fun afterAPassTheBottomBarsNextTurnsToTheNextScript() {
        val activity = MainScreens.startWithFeed()
        val bottom = MainScreens.home(activity).homeBottomView
        val page = bottom.scriptView!!
        // These two messages pass the first script in the seed; each send waits for its bubble in
        // the data before the next text is sent.
        for (text in listOf("我去开门", "钥匙呢")) {
            sendText(activity, page, text)
            // sent: the list may already have scrolled the bubble away behind the reply
            assertTrue(waitFor { page.scriptPresenter.chatItems.any { it is SelfTextModel && it.text == text } })
        }
        assertTrue(waitFor { bottom.passBottomView.visibility == View.VISIBLE })
        val next = bottom.passBottomView.findViewById<View>(R.id.bottomNext)
        assertEquals(View.VISIBLE, next.visibility)
        next.performClick()
        // Index 1 of the feed is the script after the first, and the page is expected to move to
        // it.
        val second = MainScreens.feed(activity)[1]
        assertTrue(waitFor { MainScreens.shownAgent(activity) == second })
        // The input bar is open again on the new script.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.inputView).visibility)
    }
}
